package com.dorronex.v3.frontend.views.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.dorronex.v3.backend.ActionLauncher;
import com.dorronex.v3.backend.ActionRef;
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

/**
 * Lists the recently launched actions from the preference, in stored order, and shows them only in
 * the full version.
 */
public class MainRecentActionsFragment extends Fragment implements
		AdapterView.OnItemClickListener, SessionListener, RemoteListener {
	MainActivity activity;
	private BackendConnection connection;
	private RemoteSession session;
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
		this.activity = (MainActivity) getActivity();
		connection = new BackendConnection(this.activity);
	};

	@Override
	public void onResume() {
		super.onResume();
		// Callbacks arrive only between onResume and onPause.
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
		items = new ArrayList();

		// Inflate the layout for this fragment
		rootView = (View) inflater.inflate(R.layout.main_list_fragment,
				container, false);

		messageView = (TextView) rootView.findViewById(R.id.message);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.main);

		adapter = new RecentActionsAdapter(this, activity,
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

		loadActions();
	};

	@Override
	public void onSessionDisconnected(RemoteSession session) {
	};

	@Override
	public void onConnectionChanged(boolean connected) {
		if (connected)
			loadActions();
	};

	private void loadActions() {
		List<String> list = Preferences.getRecentActions(activity);

		showActions(list);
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

	private void showActions(List<String> list) {
		boolean isLicensed = LicenseUtil.isFullVersion(activity);

		if (!isLicensed) {
			showMessage(R.string.full_version_only);
		} else {
			items.clear();

			// add items to adapter
			for (String str : list) {
				// Each stored string is an action reference. An entry is dropped silently unless
				// it parses as valid, names an action, and both its remote and its action still
				// exist in the session.
				ActionRef ref = ActionLauncher.parseRef(str);

				if (ref.isValid() && ref.hasAction()) {
					String remoteID = ref.getRemoteId();
					Remote remote = session.getRemote(remoteID);

					if (remote != null) {
						String actionID = ref.getActionId();
						Action action = session.getAction(remote.ID, actionID);

						if (action != null) {
							RecentActionItem item = new RecentActionItem();

							item.actionName = action.Name;
							item.remoteName = remote.Name;
							// The raw reference string is kept so that a click relaunches exactly
							// what was stored.
							item.key = str;

							if (remote.Icon != null) {
								item.icon = new BitmapDrawable(
										BitmapFactory.decodeByteArray(
												remote.Icon, 0,
												remote.Icon.length));
							}

							items.add(item);
						}
					}
				}
			}

			// The count is taken after filtering, so an all-stale history shows the empty message.
			adapter.notifyDataSetChanged();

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
		// Position indexes items, the list that backs the adapter.
		RecentActionItem actionItem = (RecentActionItem) items.get(position);
		String key = actionItem.key;

		// Builds a launcher per click, bound to the current session and a Handler on this thread.
		ActionLauncher launcher = new ActionLauncher(activity, new Handler(),
				session);
		launcher.launch(key, true);
	};
}
