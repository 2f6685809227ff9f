/*
 * Holds one selectable option: a key that identifies it, a label shown through toString, and an
 * optional description, payload bytes, kind and selection flag. Equality and hashing use only the
 * key, and an item compared with a String is equal when the key matches.
 */
package app.model;

public class ChoiceItem {
    public String key;  // actual value
    public String label; // title to be displayed
    public String description;
    public byte[] data;
    public boolean selected;


    /**
     * Stays 0 unless the constructor that takes an int kind is used.
     */
    public int kind = 0;

    public ChoiceItem(String key, String label, String description) {
        this.key = key;
        this.label = label;
        this.description = description;
    }

    /**
     * Description and data stay null with this constructor.
     */
    public ChoiceItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    /**
     * The label defaults to the key, so toString shows the key itself.
     */
    public ChoiceItem(String key) {
        this.key = key;
        this.label = key;
    }

    public ChoiceItem(String key, String label, byte[] data, String description) {
        this.key = key;
        this.label = label;
        this.description = description;
        this.data = data;
    }


    /**
     * Returns this so calls can be chained after construction.
     */
    public ChoiceItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChoiceItem) {
            // A null key makes equals and hashCode throw, so every item needs a non-null key.
            return key.equals(((ChoiceItem) o).key);
        } else if (o instanceof String) {
            return key.equals((String) o);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * Builds one item per key with label equal to key; for example {"a", "b"} gives two items that
     * display as "a" and "b".
     */
    public static ChoiceItem[] fromKeys(String[] keys) {
        ChoiceItem[] items = new ChoiceItem[keys.length];
        for (int i = 0; i < keys.length; i++) {
            items[i] = new ChoiceItem(keys[i]);
        }
        return items;
    }

    public ChoiceItem(String key, String label, int kind, String description) {
        this.key = key;
        this.label = label;
        this.description = description;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return label;
    }
}
