/*
 * Shows recently used remotes as a clickable list in their stored order and opens the chosen
 * remote on a tap. The fragment is registered with the backend only while resumed. When a session
 * arrives or the connection returns, loadRemotes reads the stored ids and showRemotes resolves
 * each against the session and refills the items list behind the adapter. An unlicensed install
 * shows a message instead, and no resolvable ids shows a "none" message.
 */
package com.dorronex.v3.frontend.views.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.Preferences;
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
import java.util.List;

public class MainRecentRemotesFragment extends Fragment implements
		AdapterView.OnItemClickListener, SessionListener, RemoteListener {
	MainActivity activity;
	private BackendConnection connection;
	private RemoteSession session;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place, and onItemClick reads it
	 * by list position.
	 */
	private ArrayList items;
	private ArrayAdapter adapter;
	private View rootView;
	private TextView messageView;
	private LinearLayout mainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is cast to MainActivity, so this fragment works only inside that activity.
		this.activity = (MainActivity) getActivity();
		connection = new BackendConnection(this.activity);
	};

	@Override
	public void onResume() {
		super.onResume();
		// Callbacks are received only between onResume and onPause, because registration is undone
		// on pause.
		connection.register(this, this);
	};

	@Override
	public void onPause() {
		super.onPause();
		connection.unregister();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each new view begins with an empty list until a session or connection callback fills it.
		items = new ArrayList();

		// Inflate the layout for this fragment
		rootView = (View) inflater.inflate(R.layout.main_list_fragment,
				container, false);

		messageView = (TextView) rootView.findViewById(R.id.message);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.main);

		adapter = new RecentRemotesAdapter(this, activity,
				R.layout.super_list_item, items);

		ListView list = (ListView) rootView.findViewById(R.id.list);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);

		return rootView;
	};

	@Override
	public void onSessionChanged(RemoteSession session) {
		// showRemotes looks up ids in this session, so it has to be stored before loading.
		this.session = session;

		loadRemotes();
	};

	@Override
	public void onSessionDisconnected(RemoteSession session) {
	};

	@Override
	public void onConnectionChanged(boolean connected) {
		if (connected)
			loadRemotes();
	};

	private void loadRemotes() {
		List<String> list = Preferences.getRecentRemotes(activity);

		showRemotes(list);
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

	private void showMessage(int textID) {
		mainLayout.setVisibility(View.GONE);

		messageView.setVisibility(View.VISIBLE);
		messageView.setText(textID);
	}

	private void showRemotes(List<String> list) {
		boolean isLicensed = LicenseUtil.isFullVersion(activity);

		// An unlicensed user gets the message and the list is not touched.
		if (!isLicensed) {
			showMessage(R.string.full_version_only);
		} else {
			// create items and add then to adapter
			items.clear();

			// Entries are plain remote ids kept in stored order; unlike the most-used list,
			// nothing is sorted here.
			for (String id : list) {
				Remote remote = session.getRemote(id);

				// Ids the session does not know are skipped silently.
				if (remote != null) {
					RecentRemoteItem item = new RecentRemoteItem();

					item.name = remote.Name;
					item.description = remote.Description;
					item.id = id;

					if (remote.Icon != null) {
						// The icon bytes are decoded into a bitmap; without an icon, item.icon
						// stays unset.
						item.icon = new BitmapDrawable(
								BitmapFactory.decodeByteArray(remote.Icon, 0,
										remote.Icon.length));
					}

					items.add(item);
				}
			}

			adapter.notifyDataSetChanged();

			// Tested after the refill, so the "none" message also appears when no stored id
			// resolved.
			if (adapter.getCount() > 0) {
				messageView.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else {
				showMessage(R.string.remotes_none);
			}
		}
	}

	@Override
	public void onRemotesChanged(ArrayList remotes) {
	};

	@Override
	public void onBusyChanged(boolean isBusy) {
	};

	@Override
	public void onLoadingChanged(boolean isLoading) {
	};

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The position is an index into items, which the adapter was constructed with.
		RecentRemoteItem item = (RecentRemoteItem) items.get(position);

		activity.openRemote(item.id);
	};
}
