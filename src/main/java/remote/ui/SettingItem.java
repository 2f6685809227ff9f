/*
 * Base class for every setting in this tree. Values live in a Bundle given by the creator, which
 * parents pass to their children through getBundle, so a whole tree can share one Bundle. Each
 * value is stored under "_" plus the item's full key, and the full key is group:key when a group
 * is set. Subclasses supply the fragment that edits the value, the summary entries and the
 * validity rule, and they override findItem and collectItems when they own children.
 */
package remote.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.settings.SettingsStore;

public abstract class SettingItem {
    protected SettingsStore store;
    protected SettingItem parent;
    protected boolean enabled = true;
    private Bundle bundle = new Bundle();
    protected String title;
    protected String key;
    protected String hint;
    protected String group;

    protected SettingItem(Bundle bundle, SettingsStore store, String title, String key, String hint) {
        this.store = store;
        this.bundle = bundle;
        this.title = title;
        this.key = key;
        this.hint = hint;
    }

    public abstract Fragment createFragment();

    public abstract void addEntries(ArrayList list);

    public abstract boolean isValid();

    public void refresh() { }

    /**
     * A leaf item matches only its own full key.
     */
    public SettingItem findItem(String group) {
        return getKey().equals(group) ? this : null;
    }

    public void collectItems(ArrayList list) {
        list.add(this);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getPrefix() {
        return "_" + getKey();
    }

    /**
     * Single, list and indexed values all use the same prefix; e.g. key "mode" in group "tv" is
     * stored under "_tv:mode", and index 2 under "_tv:mode2".
     */
    public String getValue() {
        return bundle.getString(getPrefix());
    }

    public String getValueAt(int index) {
        return bundle.getString(getPrefix() + index);
    }

    public ArrayList getValues() {
        return bundle.getStringArrayList(getPrefix());
    }

    public String getHint() {
        return hint;
    }

    public String getKey() {
        // Changing the group after values are stored changes the lookup key, so those stored
        // values are no longer found.
        return group != null ? group + ":" + key : key;
    }

    public SettingItem getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void commit() {
        toString();
        store.register(this);
    }

    public void putValueAt(int index, String value) {
        bundle.putString(getPrefix() + index, value);
    }

    public void setValue(String newValue) {
        bundle.putString(getPrefix(), newValue);
    }

    public void setValues(ArrayList values) {
        bundle.putStringArrayList(getPrefix(), values);
    }

    void setParent(SettingItem newParent) {
        parent = newParent;
    }

    void setGroup(String prefix) {
        group = prefix;
    }

    public SettingItem setEnabled(boolean value) {
        enabled = value;
        return this;
    }

}
