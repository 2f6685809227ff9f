package app.settings;

import java.util.ArrayList;
import java.util.Arrays;

import remote.ui.SettingItem;

/**
 * An ordered list of settings, searched and walked in order.
 */
public class SettingList extends ArrayList<SettingItem> {
    public SettingList() {
    }

    public SettingList(SettingItem... items) {
        super(Arrays.asList(items));
    }

    /**
     * The first item, or child of an item, with this key; null if none has it.
     */
    public SettingItem find(String key) {
        for (SettingItem item : this) {
            SettingItem found = item.findItem(key);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Adds the pages of every item, in order, to the list.
     */
    public void collectItems(ArrayList list) {
        for (SettingItem item : this) {
            item.collectItems(list);
        }
    }
}
