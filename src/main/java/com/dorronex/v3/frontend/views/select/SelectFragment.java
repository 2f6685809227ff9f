/*
 * Lets the user choose which remotes appear on the main screen by toggling checkboxes, stored
 * through AppSettings as the list of selected remote IDs. populateItems rebuilds the list from the
 * repository, grouped into detected and undetected sections with locked remotes after unlocked
 * ones in each, and filtered by the text typed in the action-bar SearchView. A new repository, a
 * sync, updated remotes, a query edit or a bulk select all lead to refresh. The SyncManager is
 * bound on resume and unbound on pause.
 */
package com.dorronex.v3.frontend.views.select;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.dh;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.AppSettings;
import com.dorronex.v3.licensing.RemoteLicense;
import com.dorronex.v3.backend.core.RemoteEventListener;
import com.dorronex.v3.backend.core.RemoteRepository;
import com.dorronex.v3.backend.core.SyncListener;
import com.dorronex.v3.backend.core.SyncManager;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.Analytics;
import com.dorronex.v3.frontend.Super.ItemBuilders;
import com.dorronex.v3.frontend.Super.SuperFragment;
import com.dorronex.v3.frontend.Super.SuperItem;

import java.util.ArrayList;
import java.util.List;

public class SelectFragment extends SuperFragment implements dh, AdapterView.OnItemClickListener,
        SyncListener,
        RemoteEventListener {

    private SyncManager syncManager;
    private RemoteRepository repository;

    /**
     * Set in onAttach and used as the Context for settings, license checks and analytics.
     */
    Activity activity;

    private SearchView searchView;

    /**
     * Lowercased and trimmed search text; when empty, every remote passes matchesFilter.
     */
    private String query = "";

    public SelectFragment() {
        // The base class receives the layout it inflates.
        super(R.layout.select_list_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Both controls are looked up through the base class view after super.onCreateView has
        // run.
        super.getView().findViewById(R.id.menu_select).setOnClickListener(new SelectAllClickListener(this));
        super.getView().findViewById(R.id.menu_deselect).setOnClickListener(new DeselectAllClickListener(this));

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = getActivity();
        syncManager = new SyncManager(this.activity);

        // Without this call onCreateOptionsMenu is not invoked and searchView is never assigned.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.trackScreen(activity, "Select");

        // Unlike the main screen this uses bind rather than bindAndConnect; unbinding happens in
        // onPause.
        syncManager.bind(this, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        syncManager.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.select, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The fragment itself is registered as the query text listener of the search field.
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.select_query_hint));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                // Finishing the activity still returns false, so the event is not marked as
                // consumed.
                activity.finish();

                return false;

            case R.id.action_search:
                Analytics.trackEvent(activity, "Select - Search");

                // setIconified(false) expands the search field so the user can type at once.
                searchView.setIconified(false);

                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean a(String query) {
        // Both a and b read the text from searchView rather than from their parameter, then
        // refresh; a returns true and b returns false.
        this.query = searchView.getQuery().toString().toLowerCase().trim();
        refresh();

        return true;
    }

    @Override
    public boolean b(String newText) {
        this.query = searchView.getQuery().toString().toLowerCase().trim();
        refresh();

        return false;
    }

    @Override
    public void onRepositoryReady(RemoteRepository repository) {
        // Nothing is listed before this point, since populateItems reads the repository field.
        this.repository = repository;

        refresh();
    }

    @Override
    public void onRepositoryChanged(RemoteRepository repository) {

    }

    @Override
    public void onSyncChanged(boolean sync) {
        if (sync)
            refresh();
    }

    @Override
    public void onConnectionChanged(boolean connected) {

    }

    @Override
    public void onRemotesUpdated(ArrayList<Remote> remotes) {
        refresh();
    }

    /**
     * Applies to every non-hidden remote that passes the current filter, including locked and
     * undetected ones; with the query "power", only remotes whose name, ID or description contain
     * it change. When the repository has no remotes, the stored list is written back unchanged.
     * The repository must already be set.
     */
    final void setAllSelected(boolean selected) {
        List<String> list = AppSettings.getSelectedRemotes(activity);

        ArrayList<Remote> remotes = this.repository.getRemotes();

        if (remotes != null) {
            for (Remote r : remotes) {
                if (r.Hidden)
                    continue;
                if (!matchesFilter(r))
                    continue;

                String id = r.ID;

                // Presence is checked before adding, so this call adds no duplicate ID.
                if (selected && !list.contains(id)) {
                    list.add(id);
                } else if (!selected && list.contains(id)) {
                    list.remove(id);
                }
            }

        }

        AppSettings.setSelectedRemotes(activity, list);

        refresh();
    }

    private boolean isSelected(String remoteId) {
        // Settings are read on every call, which happens once per item while the list is built.
        List<String> list = AppSettings.getSelectedRemotes(activity);

        return list.contains(remoteId);
    }

    /**
     * Reads, changes and writes back the whole list, so the next read sees the change.
     */
    private void setSelected(String remoteId, boolean selected) {
        List<String> list = AppSettings.getSelectedRemotes(activity);

        if (selected && !list.contains(remoteId)) {
            list.add(remoteId);
        } else if (!selected && list.contains(remoteId)) {
            list.remove(remoteId);
        }

        AppSettings.setSelectedRemotes(activity, list);
    }

    private boolean matchesFilter(Remote r) {
        // query is already lowercase and trimmed, so each field is lowercased before the substring
        // test; for example "pow" matches an ID such as Calsanex.Power. Name, ID and Description
        // are all dereferenced, so each must be non-null whenever a query is set.
        if (query.length() == 0)
            return true;
        else if (r.Name.toLowerCase().contains(query))
            return true;
        else if (r.ID.toLowerCase().contains(query))
            return true;
        else if (r.Description.toLowerCase().contains(query))
            return true;
        else
            return false;
    }

    private boolean isDetected(Remote r) {
        // Detected is a Boolean; null counts as detected, so a remote with unknown detection is
        // listed in the recommended section.
        if (r.Detected == null || r.Detected)
            return true;
        else
            return false;
    }

    @Override
    public void populateItems(ArrayList<SuperItem> items) {
        // Rebuilt from nothing each time; while the repository has no remotes the list stays
        // empty, with no headers.
        items.clear();

        ArrayList<Remote> remotes = this.repository.getRemotes();

        if (remotes != null) {
            // The resulting order is: recommended header, detected unlocked, detected locked,
            // not-installed header, undetected unlocked, undetected locked. Both headers appear
            // even when their section is empty, and hidden remotes never appear.
            items.add(ItemBuilders.newHeader()
                    .setTitle(R.string.select_recommended));

            for (Remote r : remotes) {
                if (r.Hidden)
                    continue;

                if (!isDetected(r))
                    continue;

                if (!RemoteLicense.isUnlocked(activity, r.ID))
                    continue;

                if (!matchesFilter(r))
                    continue;

                // Icon bytes are decoded into a new bitmap for each item on every rebuild; remotes
                // without bytes use the default icon.
                items.add(ItemBuilders.newItem()
                        .setChecked(isSelected(r.ID))
                        .asCheckbox()
                        .setTitle(r.Name)
                        .setIcon(r.Icon != null ? new BitmapDrawable(BitmapFactory.decodeByteArray(r.Icon,
                                0, r.Icon.length)) : getResources().getDrawable(R.drawable.icon_remote_no_icon_dark))
                        .setListener(new InstalledRemoteClickListener(this, r)));
            }

            // Locked Remotes
            for (Remote r : remotes) {
                // Locked remotes always show the lock icon and get their own click listener,
                // whatever icon data they carry.
                if (r.Hidden)
                    continue;

                if (!isDetected(r))
                    continue;

                if (RemoteLicense.isUnlocked(activity, r.ID))
                    continue;

                if (!matchesFilter(r))
                    continue;

                items.add(ItemBuilders.newItem()
                        .setChecked(isSelected(r.ID))
                        .asCheckbox()
                        .setTitle(r.Name)
                        .setIcon(getResources().getDrawable(R.drawable.icon_remote_lock_dark))
                        .setListener(new LockedRemoteClickListener(this, r)));
            }

            items.add(ItemBuilders.newHeader()
                    .setTitle(R.string.select_not_installed));

            for (Remote r : remotes) {
                if (r.Hidden)
                    continue;

                // The inverted detection test keeps only remotes whose Detected is false.
                if (isDetected(r))
                    continue;

                if (!RemoteLicense.isUnlocked(activity, r.ID))
                    continue;

                if (!matchesFilter(r))
                    continue;

                items.add(ItemBuilders.newItem()
                        .setChecked(isSelected(r.ID))
                        .asCheckbox()
                        .setTitle(r.Name)
                        .setIcon(r.Icon != null ? new BitmapDrawable(BitmapFactory.decodeByteArray(r.Icon,
                                0, r.Icon.length)) : getResources().getDrawable(R.drawable.icon_remote_no_icon_dark))
                        .setListener(new UninstalledRemoteClickListener(this, r)));

            }

            // Locked Remotes
            for (Remote r : remotes) {
                // The last group holds undetected locked remotes, which get a listener type
                // separate from the detected locked ones.
                if (r.Hidden)
                    continue;

                if (isDetected(r))
                    continue;

                if (RemoteLicense.isUnlocked(activity, r.ID))
                    continue;

                if (!matchesFilter(r))
                    continue;

                items.add(ItemBuilders.newItem()
                        .setChecked(isSelected(r.ID))
                        .asCheckbox()
                        .setTitle(r.Name)
                        .setIcon(getResources().getDrawable(R.drawable.icon_remote_lock_dark))
                        .setListener(new LockedUninstalledRemoteClickListener(this, r)));
            }

        }

        // The base class receives the list only after all groups have been added.
        super.populateItems(items);
    }

    private void refresh() {
        // The single entry point used by every update path; it delegates to the base class
        // refreshItems.
        refreshItems();
    }

    @Override
    public void onProgressChanged(String remoteId, int message, int progress) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLayoutLoaded(String layout, Layout remote) {

    }

    @Override
    public void onLayoutSaved(String layout, Layout remote) {

    }

    @Override
    public void onPacketReceived(Packet p) {

    }

    @Override
    public void onActionReceived(String layout, Action action) {

    }

    @Override
    public void onBusyChanged(boolean isBusy) {

    }
}
