/*
 * Single-choice setting section backed by a list of ChoiceItem rows. Rows are added after
 * construction by chaining addAllItems, addItems, addRemotes or loadItemsAsync. The list fragment
 * built in createFragment is opened with this section's key and expanded flag. Subclasses override
 * getItem and getItemCount to serve rows from their own lists instead.
 */
package remote.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.backend.data.Remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.model.ChoiceItem;
import app.wizard.ChoiceListFragment;

import app.settings.SettingEntry;
import app.settings.SettingsStore;

public class ListSection extends SettingItem {
    protected ArrayList items = new ArrayList<>();
    protected ChoiceListFragment fragment;
    /**
     * Passed on to the list fragment when it is created.
     */
    protected boolean expanded;

    /**
     * Supplies rows for loadItemsAsync; getItems is called on a background thread.
     */
    public interface ItemSource {
        ArrayList getItems();
    }

    public ListSection(Bundle bundle, SettingsStore store, String title, String key, boolean expanded) {
        super(bundle, store, title, key, null);
        this.expanded = expanded;
    }

    /**
     * The item argument fills the hint slot of SettingItem.
     */
    public ListSection(Bundle bundle, SettingsStore store, String title, String key, String item, boolean expanded) {
        super(bundle, store, title, key, item);
        this.expanded = expanded;
    }

    public ListSection addAllItems(ArrayList list) {
        items.addAll(list);
        return this;
    }

    public ListSection addItems(ChoiceItem... items) {
        this.items.addAll(Arrays.asList(items));
        return this;
    }

    /**
     * With hidden true every remote is added. With false, remotes whose Hidden flag is true are
     * left out, and a null flag counts as visible. A null list adds nothing.
     */
    public ListSection addRemotes(ArrayList list, boolean hidden) {
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Remote remote = (Remote) iterator.next();
                if (hidden) {
                    items.add(new ChoiceItem(remote.ID, remote.Name, remote.Icon, remote.Description));
                } else {
                    if (remote.Hidden != null && remote.Hidden) {
                        continue;
                    }
                    items.add(new ChoiceItem(remote.ID, remote.Name, remote.Icon, remote.Description));
                }
            }
        }
        return this;
    }

    @Override
    public Fragment createFragment() {
        return fragment = ChoiceListFragment.newSingleInstance(getKey(), expanded);
    }

    @Override
    public void addEntries(ArrayList list) {
        list.add(new SettingEntry(getTitle(), getValue(), getKey()));
    }

    @Override
    public boolean isValid() {
        return getValue() != null || !TextUtils.isEmpty(getValue());
    }

    public ChoiceItem getItem(int index) {
        // Indices follow insertion order; an index outside 0 to getItemCount() - 1 throws.
        return (ChoiceItem) items.get(index);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns before any items are added. The items are loaded on a new thread and added later on the main thread, so counts read
     * right after the call may still be low.
     */
    public ListSection loadItemsAsync(final ItemSource source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If getItems throws, the background thread ends and no rows are added.
                final ArrayList loaded = source.getItems();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        items.addAll(loaded);
                    }
                });
            }
        }).start();
        return this;
    }
}
