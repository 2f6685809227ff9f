/*
 * Multi-choice section listing remotes, with ActionSettings children attached through addSetting.
 * createFragment builds the list fragment and starts a RemoteLoadTask. The task filters the
 * session's remotes on a background thread, then swaps the new list in on the main thread and
 * tells the fragment to reload. The chosen value is the remote id that ActionSettings reads
 * through getRemoteId. commit clears all children, registers this item and refreshes the children,
 * so they reload for the new remote.
 */
package remote.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Remote;

import java.util.ArrayList;
import java.util.Iterator;

import features.Features;

import app.model.ChoiceItem;
import app.session.RemoteSession;
import app.util2.Prefs;
import app.wizard.ChoiceListFragment;

import app.settings.SettingEntry;
import app.settings.SettingList;
import app.settings.SettingsStore;

public class RemoteListSection extends ListSection {
    /**
     * Rows shown by the fragment; each finished load replaces this list with a new one.
     */
    protected ArrayList remotes = new ArrayList<>();
    protected ChoiceListFragment childFragment;
    protected SettingList childItems;
    protected RemoteSession remoteStore;
    protected Context context;

    public RemoteListSection(Bundle bundle, SettingsStore store, String title, String key, RemoteSession remoteStore, Context context, boolean expanded) {
        super(bundle, store, title, key, expanded);
        childItems = new SettingList();
        this.remoteStore = remoteStore;
        this.context = context;
    }

    /**
     * Setting the parent lets ActionSettings.loadLayout cast it back and read getRemoteId; the
     * group becomes the prefix of the child's key.
     */
    public RemoteListSection addSetting(ActionSettings actionSettings, String group) {
        actionSettings.setGroup(group);
        actionSettings.setParent(this);
        childItems.add(actionSettings);
        return this;
    }

    public String getRemoteId() {
        return getValue();
    }

    /**
     * Empties the rows at once, then starts an async load that replaces them.
     */
    public void reloadRemotes() {
        remotes.clear();
        new RemoteLoadTask().execute();
    }

    class RemoteLoadTask extends AsyncTask<String, Void, ArrayList> {
        protected ArrayList loadRemotes(String... params) {
            ArrayList result = new ArrayList();
            ArrayList remotes = remoteStore.getRemotes();
            if (remotes != null) {
                Iterator<Remote> iterator = remotes.iterator();
                while (true) {
                    // Reset for each remote, so one remote's actions never count toward the next.
                    boolean boolValue = false;
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Remote remote = iterator.next();
                    // With the feature on, only remotes in the saved selection are kept; with it
                    // off, every remote is checked.
                    if (Prefs.getSelectedRemotes(context).contains(remote.ID) || !Features.isEnabled(context)) {
                        Layout layout = remoteStore.getLayout(remote.ID);
                        if (layout != null && layout.Actions != null) {
                            for (Action action : layout.Actions) {
                                // A remote qualifies when its layout has at least one action with
                                // Help, or, on the unknown platform, any action at all.
                                if (!remoteStore.getPlatform().equals("unknown")) {
                                    if (action.Help != null) {
                                        boolValue = true;
                                    }
                                } else boolValue = true;
                            }
                        }
                        // A remote is listed only if it has a layout with at least one action and
                        // passed the check above; e.g. on a known platform, a layout whose actions
                        // all lack Help is dropped.
                        if (remoteStore.getLayout(remote.ID) != null) {
                            Layout layout3 = remoteStore.getLayout(remote.ID);
                            if (layout3.Actions != null && layout3.Actions.size() > 0 && boolValue) {
                                result.add(new ChoiceItem(remote.ID, remote.Name, remote.Icon, remote.Description));
                            }
                        }
                    }
                }
            }
            return result;
        }

        protected void applyRemotes(ArrayList remoteList) {
            // This swaps the list reference instead of filling the old one. It also needs
            // childFragment to be set already.
            RemoteListSection.this.remotes = remoteList;
            childFragment.reloadItems();
            childFragment.notifyChoicesChanged();
        }

        @Override
        protected ArrayList doInBackground(String[] strings) {
            return loadRemotes(strings);
        }

        @Override
        protected void onPostExecute(ArrayList remoteList) {
            applyRemotes(remoteList);
        }

        @Override
        protected void onPreExecute() {
            // childFragment is null until createFragment runs.
            if (childFragment != null) {
                childFragment.clearSelection();
            }
        }
    }

    @Override
    public void refresh() {
        reloadRemotes();
    }

    @Override
    public Fragment createFragment() {
        childFragment = ChoiceListFragment.newMultipleInstance(getKey(), expanded);
        reloadRemotes();
        return childFragment;
    }

    @Override
    public SettingItem findItem(String key) {
        if (getKey().equals(key)) {
            return this;
        }
        return childItems.find(key);
    }

    @Override
    public void collectItems(ArrayList list) {
        super.collectItems(list);

        if (childItems.size() != 0) {
            childItems.collectItems(list);
        }
    }

    @Override
    public void addEntries(ArrayList list) {
        list.add(new SettingEntry(getTitle(), getValue(), getKey()));
    }

    @Override
    public boolean isValid() {
        String value = getValue();
        // Any non-null, non-empty value passes the final check, whatever the loop finds.
        for (int i = 0; i < remotes.size(); ++i) {
            if (((ChoiceItem) remotes.get(i)).equals(value)) {
                return true;
            }
        }
        return getValue() != null && !TextUtils.isEmpty(getValue());
    }

    @Override
    public void commit() {
        // Each ActionSettings child has its value cleared because its action belonged to the old
        // remote; refresh then reloads its layout for the new remote id.
        for (SettingItem currentItem : childItems) {
            currentItem.setValue("");
        }
        super.commit();

        for (SettingItem currentItem : childItems) {
            currentItem.refresh();
        }
    }

    @Override
    public ChoiceItem getItem(int index) {
        // Rows come from remotes, not from the inherited items list.
        return (ChoiceItem) remotes.get(index);
    }

    @Override
    public int getItemCount() {
        return remotes.size();
    }
}
