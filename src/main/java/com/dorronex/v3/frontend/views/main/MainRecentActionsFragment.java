/*
 * Lists recently used actions, each tied to a remote, and replays the chosen action through the
 * URI router on a tap. While resumed, the fragment is bound to the backend. When the backend
 * attaches or the connection comes back, loadActions reads the stored action strings and
 * showActions turns those whose remote still exists into list items. A license check guards the
 * list, and an empty result shows a "none" message instead.
 */
package com.dorronex.v3.frontend.views.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Calsanex.Remote.R;
import app.util.IconUtils;
import app.util2.Prefs;
import features.Features;
import app.uri.UriRouter;
import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import app.session.SessionListener;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MainRecentActionsFragment extends Fragment implements
		AdapterView.OnItemClickListener, SessionListener, BackendListener {
	MainActivity activity;
	private BackendConnection connection;
	private RemoteSession session;
	/**
	 * Backing list for the adapter, refilled in place by showActions and indexed by list position
	 * in onItemClick.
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
		// The host must be a MainActivity, and the backend connection is built around it.
		this.activity = (MainActivity) getActivity();
		connection = new BackendConnection(this.activity);
	};

	@Override
	public void onResume() {
		super.onResume();
		// Binding in onResume and unbinding in onPause limits backend callbacks to the time the
		// fragment is in the foreground.
		connection.bindWithCallback(this, this);
	};

	@Override
	public void onPause() {
		super.onPause();
		connection.unbind();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A rebuilt view starts empty until the next attach or connection callback loads the
		// actions.
		items = new ArrayList();

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.main_list_fragment,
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
	public void onBackendAttached(RemoteSession session) {
		// The session is stored before loading because showActions resolves each entry's remote
		// through it.
		this.session = session;

		loadActions();
	};

	@Override
	public void onBackendDetached(RemoteSession session) {
	};

	@Override
	public void OnStatusChanged(boolean connected) {
		if (connected)
			loadActions();
	};

	private void loadActions() {
		List<String> list = Prefs.getRecentActions(activity);

		showActions(list);
	};

	@Override
	public void OnLayout(String remoteID, Layout layout) {
	};

	@Override
	public void OnAction(String actionID, Action action) {
	};

	@Override
	public void OnState(String layoutID, Layout current) {
	};

	@Override
	public void OnReceived(Packet packet) {
	};

	@Override
	public void OnAuthenticate(boolean success) {
	};

	@Override
	public void OnHandshake(boolean success) {
	};

	private void showMessage(int textID) {
		mainLayout.setVisibility(View.GONE);

		messageView.setVisibility(View.VISIBLE);
		messageView.setText(textID);
	}

	private void showActions(List<String> list) {
		// Without a license the list is left as it was and only the message is shown.
		boolean isLicensed = Features.isLicensed(activity);

		if (!isLicensed) {
			showMessage(R.string.full_version_only);
		} else {
			items.clear();

			// add items to adapter
			for (String str : list) {
				// Each stored string is an action URI (RemoteFragment.recordAction). An entry is
				// dropped silently unless it names an action and its remote still exists in the
				// session.
				UriRouter.UriParams ref = UriRouter.parseUriString(str);

				if (ref.getAction() != null) {
					// The remote id comes from the "remote" query parameter of the parsed URI.
					String remoteID = (String) ref.getParams().get("remote");
					Remote remote = session.findRemote(remoteID);

					if (remote != null) {
						RecentActionItem item = new RecentActionItem();

						item.actionName = ref.getAction();
						item.remoteName = remote.Name;
						// The full URI string is kept as the item's key so a click can replay
						// exactly what was stored.
						item.key = str;

						if (remote.Icon != null) {
							// Remotes without an icon leave item.icon unset.
							item.icon = IconUtils.decodeDrawable(activity, remote.Icon);
						}

						items.add(item);
					}
				}
			}

			adapter.notifyDataSetChanged();

			// Checked after notifying the adapter, so the message also covers a list whose entries
			// all named missing remotes or no action.
			if (adapter.getCount() > 0) {
				messageView.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else {
				showMessage(R.string.remotes_none);
			}
		}
	}

	@Override
	public void OnRemotes(ArrayList remotes) {
	};

	@Override
	public void OnProgress(String progress, int done, int max) {
	};

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The position indexes into items, the list handed to the adapter.
		RecentActionItem actionItem = (RecentActionItem) items.get(position);
		String key = actionItem.key;

		// Builds a router per click, bound to the current session and a Handler on this thread.
		UriRouter launcher = new UriRouter(activity, new Handler(),
				session);
		// The stored key goes back through the router unchanged, so the recorded action is run
		// again against the current session.
		launcher.handleUriString(key, true);
	};
}
