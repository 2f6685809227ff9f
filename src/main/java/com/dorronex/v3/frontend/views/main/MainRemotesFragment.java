/*
 * Shows all remotes from the backend session as a list or a grid, chosen by the stored view mode,
 * and mixes in a purchase entry and locked remotes according to license state. Session and
 * connection callbacks run updateContent, which either fills the adapter through showRemotes or
 * picks a status message. Before that, onRemotesChanged compares the previous snapshot with the
 * incoming list and announces added remotes in a dialog. Scroll positions live in static fields,
 * saved on pause and restored when the view is built. Taps open unlocked remotes and send every
 * other entry to the purchase screen.
 */
package com.dorronex.v3.frontend.views.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.Preferences;
import com.Calsanex.Remote2.servers.ServerRegistry;
import com.dorronex.v3.license.LicenseUtil;
import com.dorronex.v3.backend.core.BackendConnection;
import com.dorronex.v3.backend.core.RemoteListener;
import com.dorronex.v3.backend.core.RemoteSession;
import com.dorronex.v3.backend.core.SessionListener;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.MainActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainRemotesFragment extends Fragment implements
		AdapterView.OnItemClickListener, SessionListener, RemoteListener {
	/**
	 * Static, so the saved scroll state outlives this instance and is restored by the next one
	 * that builds its view.
	 */
	private static Parcelable listState = null;
	private static Parcelable gridState = null;

	private LinearLayout mainLayout;

	MainActivity mainActivity;
	private BackendConnection connection;
	private RemoteSession remoteSession;
	/**
	 * Last snapshot from remoteSession.getRemotes(); onRemotesChanged compares it with the
	 * incoming list before updateContent replaces it.
	 */
	private ArrayList remotes;
	/**
	 * What the adapter shows: filtered, reordered and padded with a placeholder, so click
	 * positions refer to this list, not to remotes.
	 */
	private ArrayList displayedRemotes;
	private ArrayAdapter adapter;
	boolean listMode;
	/**
	 * Icons keyed by remote ID, rebuilt on each showRemotes; placeholder and locked entries map to
	 * the lock drawable.
	 */
	Hashtable icons;
	private BitmapDrawable lockedIcon;
	private View rootView;
	private TextView messageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mainActivity = (MainActivity) getActivity();
		connection = new BackendConnection(this.mainActivity);
	};

	@Override
	public void onResume() {
		super.onResume();
		connection.register(this, this);
	};

	@Override
	public void onPause() {
		super.onPause();
		connection.unregister();

		// save scroll position
		ListView listView = (ListView) rootView.findViewById(R.id.list);
		// Both views are saved on every pause whatever the mode; the one not shown keeps its
		// default state.
		listState = listView.onSaveInstanceState();

		GridView gridView = (GridView) rootView.findViewById(R.id.grid);
		gridState = gridView.onSaveInstanceState();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once per instance and then reused, so listMode and the adapter keep
		// the mode read the first time; a changed view mode only takes effect in a new instance.
		if (rootView != null) {
			return rootView;
		}

		displayedRemotes = new ArrayList();
		icons = new Hashtable();

		// find out which mode we use to display remotes
		String viewMode = Preferences.getRemoteViewMode(mainActivity);

		// Any stored value other than "list", in any letter case, selects the grid.
		listMode = viewMode.equalsIgnoreCase("list");
		lockedIcon = (BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_remote_lock_dark);

		// Inflate the layout for this fragment
		rootView = (View) inflater.inflate(R.layout.main_list_fragment,
				container, false);

		messageView = (TextView) rootView.findViewById(R.id.message);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.main);
		
		int layoutID = ((listMode) ? R.layout.super_list_item
				: R.layout.grid_item);
		
		adapter = new RemotesAdapter(this, mainActivity,
				layoutID, displayedRemotes, layoutID);

		if (listMode) {
			ListView list = (ListView) rootView.findViewById(R.id.list);
			list.setVisibility(View.VISIBLE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			list.setFastScrollEnabled(true);

			if (listState != null) {
				list.onRestoreInstanceState(listState);
			}
		} else {
			Resources r = getResources();
			// Converts 100dp to pixels for the column width; at a display density of 2.0 this is
			// 200 px, and AUTO_FIT then fits as many such columns as the width allows.
			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, r.getDisplayMetrics());
			GridView gridView = (GridView) rootView.findViewById(R.id.grid);
			gridView.setVisibility(View.VISIBLE);

			gridView.setVerticalFadingEdgeEnabled(true);
			// This length is in pixels, not dp.
			gridView.setFadingEdgeLength(100);

			gridView.setColumnWidth((int)width);
			gridView.setNumColumns(GridView.AUTO_FIT);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);

			if (gridState != null) {
				gridView.onRestoreInstanceState(gridState);
			}
		}

		return rootView;
	};

	@Override
	public void onSessionChanged(RemoteSession session) {
		remoteSession = session;

		updateContent();
	};

	@Override
	public void onSessionDisconnected(RemoteSession session) {
	};

	@Override
	public void onConnectionChanged(boolean connected) {
		if (connected) {
			updateContent();
			// Shows what the session already holds first, then asks it for fresh data.
			remoteSession.requestUpdate();
		} else {
			// When offline with servers configured, the current content stays on screen; only an
			// empty server list replaces it with a message.
			List servers = ServerRegistry.getServers(mainActivity);

			if (servers.size() == 0) {
				showMessage(R.string.servers_none);
			}
		}
	};

	@Override
	public void onRemotesChanged(ArrayList remotes) {
		// Runs before updateContent so that this.remotes is still the previous snapshot; on the
		// first delivery it is null and no dialog appears.
		mergeNewRemotes(this.remotes, remotes);

		updateContent();
	};

	private void updateContent() {
		remotes = remoteSession.getRemotes();

		// A null list means no remote data yet, so the message depends on whether any server is
		// configured and whether a sync is running.
		if (remotes != null) {
			if (remotes.size() > 0) {
				showRemotes(remotes);
			} else {
				showMessage(R.string.remotes_none_check);
			}
		} else {
			List servers = ServerRegistry.getServers(mainActivity);

			if (servers.size() == 0) {
				showMessage(R.string.servers_none);
			} else if (remoteSession.isSyncing()) {
				showMessage(R.string.sync_wait);
			} else {
				showMessage(R.string.sync_unable);
			}
		}
	}

	private void showMessage(int textID) {
		mainLayout.setVisibility(View.GONE);

		messageView.setVisibility(View.VISIBLE);
		messageView.setText(textID);
	}

	private void showRemotes(ArrayList remotes) {
		displayedRemotes.clear();
		icons.clear();

		Resources resources = getResources();

		// icons for the get more and locked remotes entries
		icons.put("Calsanex.GetMoreRemotes",
				(BitmapDrawable) resources
						.getDrawable(R.drawable.icon_remote_lock_dark));
		icons.put("Calsanex.LockedRemotes",
				(BitmapDrawable) resources
						.getDrawable(R.drawable.icon_remote_lock_dark));

		// add items to adapter
		int unlocked = 0;
		for (Object obj : remotes) {
			com.dorronex.v3.backend.data.Remote item = (com.dorronex.v3.backend.data.Remote) obj;

			// First pass: only unlocked remotes are counted and shown here. Hidden is a Boolean,
			// so null counts as visible.
			if (!LicenseUtil.isRemoteUnlocked(mainActivity, item.ID)) {
				continue;
			}

			if (item.Hidden != null && item.Hidden) {
				continue;
			}

			// The hidden-id list is re-read for each remote, so an id hidden through preferences
			// is skipped even when the remote itself is not marked hidden.
			List<String> hiddenRemotes = Preferences
					.getHiddenRemoteIds(mainActivity);

			if (hiddenRemotes.contains(item.ID)) {
				continue;
			}

			++unlocked;

			// A case-insensitive match moves this remote to the front; a placeholder added
			// afterwards still goes ahead of it.
			if (item.ID.equalsIgnoreCase("Calsanex.Basic Input")) {
				displayedRemotes.add(0, item);
			} else {
				displayedRemotes.add(item);
			}

			if (item.Icon != null) {
				icons.put(item.ID, new BitmapDrawable(BitmapFactory
						.decodeByteArray(item.Icon, 0, item.Icon.length)));
			}

			adapter.notifyDataSetChanged();
		}

		adapter.notifyDataSetChanged();

		// add an entry pointing to more or locked remotes
		int lockedState = LicenseUtil.getLockedRemoteState(mainActivity);

		// State 0 inserts the "get more" entry and state 1 the "locked remotes" entry, both at
		// index 0; any other value adds neither. Example: remotes [A, Basic Input, B locked] with
		// state 1 give [LockedRemotes, Basic Input, A, B].
		if (lockedState == 0) {
			Remote item = new Remote(
					getString(R.string.more_remotes_title));

			item.ID = "Calsanex.GetMoreRemotes";
			item.Description = getString(R.string.more_remotes_description);
			displayedRemotes.add(0, item);
			adapter.notifyDataSetChanged();
		} else if (lockedState == 1) {
			Remote item = new Remote(
					getString(R.string.locked_remotes_title));

			item.ID = "Calsanex.LockedRemotes";
			item.Description = getString(R.string.locked_remotes_description);
			displayedRemotes.add(0, item);
			adapter.notifyDataSetChanged();
		}

		// Second pass: locked remotes go after all unlocked ones, hidden ones are skipped by the
		// same two rules, and each gets the lock icon.
		for (Object obj : remotes) {
			com.dorronex.v3.backend.data.Remote item = (com.dorronex.v3.backend.data.Remote) obj;

			if (!LicenseUtil.isRemoteUnlocked(mainActivity, item.ID)) {
				if (item.Hidden != null && item.Hidden) {
					continue;
				}

				List<String> hiddenRemotes = Preferences
						.getHiddenRemoteIds(mainActivity);

				if (hiddenRemotes.contains(item.ID)) {
					continue;
				}

				displayedRemotes.add(item);
				icons.put(item.ID, lockedIcon);
				adapter.notifyDataSetChanged();
			}
		}

		adapter.notifyDataSetChanged();

		// unlocked counts only first-pass remotes, so if every visible remote is locked the
		// message replaces the whole list, including the locked and placeholder entries already
		// added.
		if (unlocked == 0) {
			showMessage(R.string.remotes_none);
		} else {
			messageView.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
		}
	}

	private void mergeNewRemotes(ArrayList oldItems, ArrayList newItems) {
		if (oldItems == null || newItems == null)
			return;

		String newRemotesText = "";

		// Collects the names of non-hidden incoming remotes whose ID appears nowhere in the old
		// list; each is checked against every old item. Example: old [X, Y] and new [X, Y, Z] give
		// "• Z\n".
		for (Object obj : newItems) {
			com.dorronex.v3.backend.data.Remote newItem = (com.dorronex.v3.backend.data.Remote) obj;

			if (newItem.Hidden != null && newItem.Hidden) {
				continue;
			}

			boolean isNew = true;

			for (Object obj2 : oldItems) {
				com.dorronex.v3.backend.data.Remote oldItem = (com.dorronex.v3.backend.data.Remote) obj2;

				if (oldItem.ID.equals(newItem.ID)) {
					isNew = false;
					break;
				}
			}

			if (isNew) {
				newRemotesText += "\u2022 " + newItem.Name + "\n";
			}
		}

		// The dialog appears only when at least one remote was new; an OK button with no listener
		// just dismisses it.
		if (newRemotesText.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

			builder.setTitle(R.string.diag_new_remotes_title)
					.setMessage(newRemotesText)
					.setNeutralButton(R.string.button_ok, null).show();
		}
	}

	/**
	 * Lets the host force a full reload; it does nothing until a session is set. The shown list is
	 * emptied and "sync wait" displayed before the cache is dropped and an update requested.
	 */
	public void refresh() {
		if (remoteSession != null) {
			adapter.clear();
			showMessage(R.string.sync_wait);

			remoteSession.clearCache();
			remoteSession.requestUpdate();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The position indexes displayedRemotes, matching the order built in showRemotes.
		Remote remote = (Remote) displayedRemotes.get(position);

		// Only an unlocked, ordinary remote opens; the two placeholder IDs and any locked remote
		// lead to the purchase screen.
		if (LicenseUtil.isRemoteUnlocked(mainActivity, remote.ID)) {
			if (remote.ID.equals("Calsanex.GetMoreRemotes")) {
				mainActivity.showPurchaseScreen();
			} else if (remote.ID.equals("Calsanex.LockedRemotes")) {
				mainActivity.showPurchaseScreen();
			} else {
				mainActivity.openRemote(remote.ID);
			}
		} else {
			mainActivity.showPurchaseScreen();
		}
	};

	@Override
	public void onLayoutChanged(String remoteID, Layout layout) {
	};

	@Override
	public void onLayoutRemoved(String remoteID, Layout layout) {
	};

	@Override
	public void onActionChanged(String actionID, Action action) {
	};

	@Override
	public void onButtonStateChanged(String layoutID, int buttonState, int key) {
	};

	@Override
	public void onPacketReceived(Packet packet) {
	};

	@Override
	public void onLoadingChanged(boolean isLoading) {
	};

	@Override
	public void onBusyChanged(boolean isBusy) {
	};
}
