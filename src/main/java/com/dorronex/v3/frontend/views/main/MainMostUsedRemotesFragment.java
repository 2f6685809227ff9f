/*
 * Shows the user's most-used remotes as a clickable list, ordered by descending use count, and
 * opens the chosen remote on a tap. While the fragment is resumed it is registered with the
 * backend. When a session arrives or the connection comes back, loadRemotes reads the stored usage
 * entries and showRemotes sorts them, resolves each id against the session and refills the items
 * list behind the adapter. Unlicensed users see a message instead of the list, and an empty result
 * shows a "none" message.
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

public class MainMostUsedRemotesFragment extends Fragment implements
		AdapterView.OnItemClickListener, SessionListener, RemoteListener {
	MainActivity activity;
	private BackendConnection connection;
	private RemoteSession session;
	/**
	 * Backing list for the adapter; showRemotes clears and refills it in place, and onItemClick
	 * indexes into it by list position.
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
		// Casts the host to MainActivity, so this fragment can only be attached to that activity;
		// its openRemote handles clicks.
		this.activity = (MainActivity) getActivity();
		connection = new BackendConnection(this.activity);
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registration is tied to the resumed state and undone in onPause, so session and
		// connection callbacks only arrive while the fragment is in the foreground.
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
		// A rebuilt view starts with an empty list until the next session or connection callback
		// fills it.
		items = new ArrayList();

		// Inflate the layout for this fragment
		rootView = (View) inflater.inflate(R.layout.main_list_fragment,
				container, false);

		messageView = (TextView) rootView.findViewById(R.id.message);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.main);

		adapter = new MostUsedRemotesAdapter(this, activity,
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
		this.session = session;

		// The session must be stored before loadRemotes runs, because showRemotes looks up each
		// remote id in it.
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
		List<String> list = Preferences.getMostUsedRemotes(activity);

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

		if (!isLicensed) {
			showMessage(R.string.full_version_only);
		} else {
			items.clear();

			// sort list by descending usage
			ArrayList<String> sortedList = new ArrayList<String>();

			// Selection sort: each pass finds the entry with the highest count after the first
			// semicolon and moves it to sortedList, so the loop empties the list it was given.
			// Each entry must be "id;count" with an integer count, otherwise split or parseInt
			// throws. Example: ["a;3", "b;7", "c;5"] becomes b, c, a.
			while (list.size() > 0) {
				String item = list.get(0);
				int maxItem = Integer.parseInt(item.split(";")[1]);

				for (int i = 1; i < list.size(); i++) {
					String s = list.get(i);
					int value = Integer.parseInt(s.split(";")[1]);

					// Strict comparison, so among equal counts the entry nearer the front wins and
					// ties keep their stored order.
					if (value > maxItem) {
						maxItem = value;
						item = s;
					}
				}

				// remove(Object) drops the first equal string, so duplicate entries are moved one
				// per pass.
				list.remove(item);
				sortedList.add(item);
			}

			// create items and add then to adapter
			for (String str : sortedList) {
				String[] split = str.split(";");
				String id = split[0];
				Remote remote = session.getRemote(id);

				// Ids the session no longer knows are skipped, so the list can hold fewer items
				// than there are stored entries.
				if (remote != null) {
					MostUsedRemoteItem item = new MostUsedRemoteItem();

					item.name = remote.Name;
					item.description = remote.Description;
					item.id = id;

					if (remote.Icon != null) {
						// Icon holds encoded image bytes that are decoded into a bitmap; remotes
						// without an icon leave item.icon unset.
						item.icon = new BitmapDrawable(
								BitmapFactory.decodeByteArray(remote.Icon, 0,
										remote.Icon.length));
					}

					items.add(item);
				}
			}

			adapter.notifyDataSetChanged();

			// The count is checked after the refill, so the "none" message also appears when every
			// stored id was unknown to the session.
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
		// The position is used directly as an index into items, the list the adapter was
		// constructed with.
		MostUsedRemoteItem item = (MostUsedRemoteItem) items.get(position);

		activity.openRemote(item.id);
	};
}
