/*
 * Shows the user's selected remotes as a list or a grid on the main screen and opens a remote when
 * it is tapped. A SyncManager is created on attach, bound on resume and unbound on pause. The
 * repository arrives through onRepositoryReady, which migrates legacy selections, seeds defaults
 * when nothing is selected, and calls updateView. updateView either shows a status message or runs
 * populateList, which rebuilds the visibleRemotes and iconCache that the RemoteAdapter reads.
 * Scroll positions are kept in static fields so they outlive a single instance of the fragment.
 */
package com.dorronex.v3.frontend.views.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.servers.ServerStore;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.dorronex.v3.licensing.RemoteLicense;
import com.dorronex.v3.backend.core.RemoteEventListener;
import com.dorronex.v3.backend.core.RemoteRepository;
import com.dorronex.v3.backend.core.SyncListener;
import com.dorronex.v3.backend.core.SyncManager;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.MainActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainSelectFragment extends Fragment implements
		AdapterView.OnItemClickListener, SyncListener, RemoteEventListener {

	/**
	 * Static so that list and grid scroll positions carry over to a new instance of this fragment;
	 * they are written in onPause and restored in onCreateView.
	 */
	private static Parcelable savedListState = null;
	private static Parcelable savedGridState = null;

	private SyncManager syncManager;
	private RemoteRepository repository;

	private ArrayList<Remote> remotes;
	private ArrayList<Remote> visibleRemotes;
	private ArrayAdapter<Remote> adapter;

	/**
	 * Set in onAttach; every settings, license and server call here uses it as the Context.
	 */
	MainActivity activity;

	/**
	 * Read from settings when the view is first built; true selects the ListView and list item
	 * layout, false the GridView and grid item layout.
	 */
	boolean listMode;

	/**
	 * Icons keyed by remote ID and rebuilt on each populateList; locked remotes share lockedIcon,
	 * and the two special entries get the lock drawable too.
	 */
	Hashtable<String, BitmapDrawable> iconCache;
	private BitmapDrawable lockedIcon;

	private View rootView;
	private TextView messageView;
	private View contentView;

	public MainSelectFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast requires the hosting activity to be a MainActivity; any other host fails here
		// with ClassCastException.
		this.activity = (MainActivity) getActivity();

		syncManager = new SyncManager(this.activity);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Binding on resume and unbinding on pause limits the sync and remote callbacks to the
		// time the fragment is in the foreground.
		syncManager.bindAndConnect(this, this);
	}

	@Override
	public void onPause() {
		super.onPause();

		syncManager.unbind();

		ListView listHandle = (ListView) rootView.findViewById(R.id.list);
		savedListState = listHandle.onSaveInstanceState();
		GridView gridHandle = (GridView) rootView.findViewById(R.id.grid);
		savedGridState = gridHandle.onSaveInstanceState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the collections, adapter and
		// view mode below are set up only the first time; a changed view-mode setting is picked up
		// only by a new fragment instance.
		if (rootView != null) {
			return rootView;
		}

		visibleRemotes = new ArrayList<Remote>();
		iconCache = new Hashtable<String, BitmapDrawable>();

		listMode = AppSettings.getMainViewMode(activity).equalsIgnoreCase(
				"list");

		lockedIcon = (BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_remote_lock_dark);

		rootView = inflater.inflate(R.layout.main_list_fragment, container,
				false);

		messageView = (TextView) rootView.findViewById(R.id.message);
		contentView = rootView.findViewById(R.id.main);

		FloatingActionButton btn = (FloatingActionButton) rootView.findViewById(R.id.fab);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new AddRemotesClickListener(this));
		
		int templateId = listMode ? R.layout.super_list_item
				: R.layout.grid_item;

		// The adapter wraps visibleRemotes, so populateList changes that list in place and then
		// only needs notifyDataSetChanged.
		adapter = new RemoteAdapter(this, activity, templateId, visibleRemotes,
				templateId);

		if (listMode) {
			ListView handle = (ListView) rootView.findViewById(R.id.list);
			handle.setVisibility(View.VISIBLE);
			handle.setAdapter(adapter);
			handle.setOnItemClickListener(this);
			handle.setFastScrollEnabled(true);

			if (savedListState != null)
				handle.onRestoreInstanceState(savedListState);
		} else {
			// Grid columns are 100dp wide, converted to pixels for this screen; at a density of
			// 2.0 that gives 200 pixels.
			float w = 100;
			float actualWidth = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, w, getResources()
							.getDisplayMetrics());

			GridView handle = (GridView) rootView.findViewById(R.id.grid);
			handle.setVisibility(View.VISIBLE);

			handle.setVerticalFadingEdgeEnabled(true);
			// setFadingEdgeLength takes pixels, so unlike the column width this 100 is not scaled
			// by density.
			handle.setFadingEdgeLength(100);

			handle.setColumnWidth((int) actualWidth);
			// -1: fit as many columns as possible
			handle.setNumColumns(-1);
			handle.setAdapter(adapter);

			handle.setOnItemClickListener(this);

			if (savedGridState != null)
				handle.onRestoreInstanceState(savedGridState);
		}

		return rootView;
	}

	@Override
	public void onRepositoryReady(RemoteRepository repository) {
		this.repository = repository;

		// The stored selection; it is changed in memory below and only reaches settings through
		// setSelectedRemotes.
		List<String> currentList = AppSettings.getSelectedRemotes(activity);

		// Migrate
		List<String> oldList = AppSettings.getLegacyRemotes(activity);

		if (oldList.size() > 0) {
			// This local shadows the remotes field, which is left untouched here and is set later
			// by updateView.
			ArrayList<Remote> remotes = this.repository.getRemotes();

			if (remotes != null) {
				for (Remote r : remotes) {
					if (!oldList.contains(r.ID)) {
						currentList.add(r.ID);
					}
				}

				// The legacy list is emptied once it has been merged, so this block runs at most
				// once per non-empty legacy list; with no remotes yet it waits for a later call.
				AppSettings.setLegacyRemotes(activity, new ArrayList<String>());
				AppSettings.setSelectedRemotes(activity, currentList);
			}
		}

		// Default Remotes
		if (currentList.size() == 0) {
			// Seeded only when the selection is still empty after migration, so a user who
			// deselects everything gets these ten IDs back the next time the repository becomes
			// ready.
			currentList.add("Calsanex.Basic Input");
			currentList.add("Calsanex.Media");
			currentList.add("Calsanex.Keyboard");
			currentList.add("Calsanex.File Manager");
			currentList.add("Calsanex.Power");

			currentList.add("Unified.Media");
			currentList.add("Unified.Keyboard");
			currentList.add("Unified.FileManager");
			currentList.add("Unified.Power");
			currentList.add("Unified.Screen");

			AppSettings.setSelectedRemotes(activity, currentList);
		}

		updateView();
	}

	@Override
	public void onRepositoryChanged(RemoteRepository repository) {

	}

	@Override
	public void onSyncChanged(boolean sync) {
		// On sync the view is refreshed from the current remotes and a new list is requested; this
		// uses the repository field, so it depends on onRepositoryReady having run first. Without
		// sync, only the no-servers case changes what is shown.
		if (sync) {
			updateView();
			repository.requestRemotes();
		} else if (ServerStore.getServers(activity).size() == 0)
			showMessage(R.string.servers_none);

	}

	@Override
	public void onConnectionChanged(boolean connected) {

	}

	@Override
	public void onRemotesUpdated(ArrayList<Remote> remotes) {
		// this.remotes still holds the previous list here because updateView replaces it on the
		// next line; swapping the two calls would compare the new list with itself and no dialog
		// would ever appear.
		showNewRemotesDialog(this.remotes, remotes);
		updateView();
	}

	private void updateView() {
		// A null result, meaning nothing received yet, is told apart from an empty list: empty
		// gives remotes_none_check, while null chooses a message from the server count and the
		// connection state.
		remotes = repository.getRemotes();

		if (remotes != null) {
			if (remotes.size() > 0)
				populateList(remotes);
			else
				showMessage(R.string.remotes_none_check);
		} else {
			if (ServerStore.getServers(activity).size() == 0)
				showMessage(R.string.servers_none);
			else if (repository.isConnected())
				showMessage(R.string.sync_wait);
			else
				showMessage(R.string.sync_unable);
		}
	}

	/**
	 * Hides the list or grid container and shows the text instead; only populateList switches
	 * back.
	 */
	private void showMessage(int stringId) {
		contentView.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(stringId);
	}

	private void populateList(ArrayList<Remote> newRemotes) {

		// Both collections are rebuilt from scratch on each call, so entries for remotes that have
		// gone are dropped.
		visibleRemotes.clear();
		iconCache.clear();

		// Special Icons
		iconCache.put("Calsanex.GetMoreRemotes",
				(BitmapDrawable) getResources().getDrawable(
						R.drawable.icon_remote_lock_dark));
		iconCache.put("Calsanex.LockedRemotes",
				(BitmapDrawable) getResources().getDrawable(
						R.drawable.icon_remote_lock_dark));

		List<String> selectedRemotes = AppSettings.getSelectedRemotes(activity);

		// Counts unlocked remotes whether or not they are hidden or selected; it decides between
		// the two empty messages at the end.
		int availableRemotes = 0;

		for (Remote r : newRemotes) {
			if (!RemoteLicense.isUnlocked(activity, r.ID))
				continue;

			++availableRemotes;

			if (r.Hidden)
				continue;

			if (!selectedRemotes.contains(r.ID))
				continue;

			// Basic Input goes first
			if (r.ID.equalsIgnoreCase("Calsanex.Basic Input"))
				visibleRemotes.add(0, r);
			else
				visibleRemotes.add(r);

			// Remotes without icon bytes get no cache entry; icon bytes are decoded into a new
			// bitmap on every call.
			if (r.Icon != null)
				iconCache.put(
						r.ID,
						new BitmapDrawable(BitmapFactory.decodeByteArray(
								r.Icon, 0, r.Icon.length)));
		}

		// Locked Remotes
		for (Remote r : newRemotes) {
			// This second pass appends locked remotes after all the unlocked ones, applying the
			// same hidden and selection filters, and gives each the shared lock icon.
			if (r.Hidden)
				continue;

			if (!selectedRemotes.contains(r.ID))
				continue;

			if (RemoteLicense.isUnlocked(activity, r.ID))
				continue;

			visibleRemotes.add(r);

			iconCache.put(r.ID, lockedIcon);
		}

		// License state 0 or 1 puts a special entry at index 0, ahead of Basic Input; for example,
		// with state 0 and Basic Input selected the order is GetMoreRemotes, Basic Input, other
		// unlocked remotes, then locked ones. Any other state adds nothing.
		if (RemoteLicense.getLicenseState(activity) == 0) {
			Remote r = new Remote(getString(R.string.more_remotes_title));
			r.ID = "Calsanex.GetMoreRemotes";
			r.Description = getString(R.string.more_remotes_description);

			visibleRemotes.add(0, r);
		} else if (RemoteLicense.getLicenseState(activity) == 1) {
			Remote r = new Remote(getString(R.string.locked_remotes_title));
			r.ID = "Calsanex.LockedRemotes";
			r.Description = getString(R.string.locked_remotes_description);

			visibleRemotes.add(0, r);
		}

		adapter.notifyDataSetChanged();

		// availableRemotes is tested first, so with no unlocked remotes the message replaces the
		// content even when a special entry or locked remotes were added.
		if (availableRemotes == 0)
			showMessage(R.string.remotes_none_check);
		else if (visibleRemotes.size() == 0)
			showMessage(R.string.remotes_none);
		else {
			messageView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	private void showNewRemotesDialog(ArrayList<Remote> oldRemotes,
			ArrayList<Remote> newRemotes) {

		// With a null old list, as on the first update after the fragment starts, no dialog is
		// shown, so the first load is not reported as new remotes.
		if (oldRemotes == null || newRemotes == null)
			return;

		String remoteList = "";

		// Each visible new remote is compared by ID with every old one; with old A and B and new
		// A, B and C, the message is a single bullet line for C.
		for (Remote r : newRemotes) {
			if (r.Hidden)
				continue;

			boolean newRemote = true;

			for (Remote oldRemote : oldRemotes) {
				if (oldRemote.ID.equals(r.ID)) {
					newRemote = false;
					break;
				}
			}

			if (newRemote)
				remoteList += "\u2022 " + r.Name + "\n";
		}

		// An empty string means no new visible remotes, so no dialog.
		if (remoteList.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.diag_new_remotes_title)
					.setMessage(remoteList)
					.setNeutralButton(R.string.button_ok, null).show();
		}
	}

	/**
	 * Clears the list and requests the remotes again.
	 */
	public void reload() {
		// Does nothing until the repository has been delivered.
		if (repository != null) {
			// ArrayAdapter.clear empties the list it was built on, which is visibleRemotes.
			adapter.clear();

			showMessage(R.string.sync_wait);

			repository.clearRemotes();
			repository.requestRemotes();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes visibleRemotes directly because the adapter displays that same list.
		Remote remote = visibleRemotes.get(position);

		// The AddRemotes ID is tested first; after that, any remote that is not unlocked goes to
		// the purchase screen before the two special IDs are checked, and only the remaining
		// remotes are opened by ID.
		if (remote.ID.equals("Calsanex.AddRemotes"))
			activity.showRemoteSelection();
		else {
			if (!RemoteLicense.isUnlocked(activity, remote.ID))
				activity.showGetMoreRemotes();
			else if (remote.ID.equals("Calsanex.GetMoreRemotes"))
				activity.showGetMoreRemotes();
			else if (remote.ID.equals("Calsanex.LockedRemotes"))
				activity.showGetMoreRemotes();
			else
				activity.openRemote(remote.ID);
		}
	}

	@Override
	public void onBusyChanged(boolean isBusy) {

	}

	@Override
	public void onProgressChanged(String remoteId, int message, int progress) {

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

}
