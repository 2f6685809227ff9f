/*
 * Single-choice section in which each choice owns its own group of child settings. Each add method
 * appends an Entry that pairs a ChoiceItem row with a SettingList, and most of them set the
 * children's group so the children's keys gain that prefix. collectItems adds this section and
 * then only the children of the entry whose row key equals the current value. findItem searches
 * the children of every entry, whichever one is selected.
 */
package remote.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.model.ChoiceItem;
import app.wizard.ChoiceListFragment;

import app.settings.SettingEntry;
import app.settings.SettingList;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class MultiSection extends ListSection {
    /**
     * Pairs a row shown in the list with the settings that apply when that row is chosen.
     */
    private static class Entry {
        public ChoiceItem item;
        public SettingList children;
        private Entry(ChoiceItem choiceItem, SettingList list) {
            item = choiceItem;
            children = list;
        }
    }

    private List<Entry> entries = new ArrayList<>();

    public MultiSection(Bundle bundle, SettingsStore store, String title, String key, boolean expanded) {
        super(bundle, store, title, key, expanded);
    }

    public MultiSection addSimple(String title, String key) {
        // Unlike addWithPrefix and addGroup, this passes key before title to ChoiceItem, and the
        // entry gets an empty child list.
        entries.add(new Entry(new ChoiceItem(key, title), new SettingList()));
        return this;
    }

    /**
     * Children get prefix as their group, so a child with key "x" then reports the key "prefix:x".
     */
    public MultiSection addWithPrefix(String key, String title, String prefix, SettingItem... items) {
        SettingList list = new SettingList(items);
        for (SettingItem settingItem : list) {
            settingItem.setGroup(prefix);
        }

        entries.add(new Entry(new ChoiceItem(title, key), list));
        return this;
    }

    public MultiSection addGroup(String key, String title, SettingItem... items) {
        SettingList list = new SettingList(items);
        // Here the children's group is the title argument, not a separate prefix.
        for (SettingItem settingItem : list) {
            settingItem.setGroup(title);
        }
        // Callers pass the shown text as key and the stable id as title; the id is what gets stored.
        entries.add(new Entry(new ChoiceItem(title, key), list));
        return this;
    }

    /**
     * Does nothing when boolValue is false.
     */
    public MultiSection addIf(boolean boolValue, String key, String title, String prefix, SettingItem... items) {
        if (boolValue)
            addWithPrefix(key, title, prefix, items);
        return this;
    }

    @Override
    public Fragment createFragment() {
        // Unlike ListSection.createFragment, the new fragment is not kept in a field.
        return ChoiceListFragment.newSingleInstance(getKey(), expanded);
    }

    @Override
    public SettingItem findItem(String key) {
        if(getKey().equals(key)) return this;

        SettingItem found;
        for(Entry entry: entries) {
            // The first entry, in insertion order, whose children contain the key wins.
            if((found = entry.children.find(key)) != null)
                return found;
        }
        return null;
    }

    @Override
    public void collectItems(ArrayList list) {
        super.collectItems(list);

        for(Entry entry: entries) {
            // If no entry's key matches the value, only this section itself is collected.
            if(entry.item.key.equals(getValue())) {
                entry.children.collectItems(list);
                break;
            }
        }
    }

    @Override
    public void addEntries(ArrayList list) {
        list.add(new SettingEntry(getTitle(), getValue(), getKey()));
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getValue());
    }

    @Override
    public void commit() {
        // The store is saved before this item is registered with it.
        store.save();
        super.commit();
    }

    @Override
    public ChoiceItem getItem(int index) {
        // Rows come from entries, not from the inherited items list.
        return entries.get(index).item;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
