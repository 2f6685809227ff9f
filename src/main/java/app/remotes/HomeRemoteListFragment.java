/*
 * Shows the home screen's list of remotes from the backend session, ordered by a user preference.
 * onAttach creates a BackendConnection, and onResume binds it with this fragment as the listener.
 * onBackendAttached then stores the session, seeds a default selection and calls refreshRemotes.
 * refreshRemotes either passes the session's remotes to showRemotes or picks an empty-state
 * message. showRemotes keys the remotes by ID, orders them from the preference lists, puts
 * unlocked remotes before locked ones and may add an upsell placeholder. Long-pressing a remote
 * removes its ID from three preference lists, and a Snackbar offers to undo this.
 */
package app.remotes;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import app.session.SessionListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.frontend.views.SubscriptionActivity;
import com.dorronex.v3.frontend.views.infrared.IRSelectActivity;
import com.dorronex.v3.frontend.views.select.SelectActivity;
import com.dorronex.v3.R;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;
import app.accounts.Accounts;
import features.Features;
import app.ui.welcome.WelcomeInputListener;
import app.util.IconUtils;
import app.util2.AppLog;
import app.util2.Prefs;
import app.utils.DialogHelper;
import voice.VoiceInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HomeRemoteListFragment extends RemoteListFragment implements BackendListener, SessionListener, WelcomeInputListener {
	/**
	 * Last list returned by backend.getRemotes, or null until remotes arrive; OnRemotes compares
	 * it with the incoming list before refreshRemotes replaces it.
	 */
	private List currentRemotes;
	private MainActivity activity;
	private BackendConnection backendHelper;
	/**
	 * Set only in onBackendAttached; refreshRemotes and OnStatusChanged use it without a null
	 * check, so they depend on the session having been attached first.
	 */
	private RemoteSession backend;
	/**
	 * Rendered once in onAttach and cached as the icon for locked remotes and placeholder entries.
	 */
	private Bitmap defaultIcon;

	/**
	 * Pairs a remote ID (first) with its use count (second), as parsed from the most-used
	 * preference.
	 */
	private class Entry extends androidx.core.util.Pair {
		public Entry(String aFlat, Integer aDeep) {
			super(aFlat, aDeep);
		}
	}

	/**
	 * Maps remote ID to Remote for the remotes the backend reports; any preference ID missing from
	 * it is silently dropped by the list builders.
	 */
	private class RemoteMap extends HashMap{};

	/**
	 * Returns known remotes by descending use count; for entries "a;3" and "b;7" the result is b
	 * then a, and IDs absent from the map are skipped.
	 */
	private List mostUsedRemotes(RemoteMap remoteMap) {
		List remotes = new ArrayList();
		List mostUsed = new ArrayList();

		// Entries are stored as "<remote id>;<use count>"
		for (String entry : (List<String>) Prefs.getMostUsedRemotes(activity)) {
			String[] values = entry.split(";");
			mostUsed.add(new Entry(values[0], Integer.parseInt(values[1])));
		}

		Collections.sort(mostUsed, new Comparator() {
			public int compareEntries(Entry f, Entry t) {
				// Subtracting f from t puts larger counts first.
				return (Integer)t.second - (Integer)f.second;
			}

			public int compare(Object f, Object t) {
				return compareEntries((Entry)f, (Entry)t);
			}
		});

		for (Entry entry : (List<Entry>) mostUsed) {
			String ID = (String)entry.first;

			if (remoteMap.containsKey(ID))
				remotes.add((Remote)remoteMap.get(ID));
		}

		return remotes;
	}

	/**
	 * Keeps the stored recent order, dropping IDs the backend does not report.
	 */
	private List recentRemotes(RemoteMap remoteMap) {
		List remotes = new ArrayList();

		for (String ID : (List<String>) Prefs.getRecentRemotes(activity)) {
			if (remoteMap.containsKey(ID))
				remotes.add((Remote)remoteMap.get(ID));
		}

		return remotes;
	}

	/**
	 * Starts with the list the preference chooses, then appends each selected remote not yet
	 * present, in name order. For example, recent [C] with selected {A, B, C} gives [C, A, B]. Any
	 * unrecognised setting is treated as all remotes.
	 */
	private List buildRemoteList(final RemoteMap remoteMap) {
		List remotes = new ArrayList();

		String type = Prefs.getRemotesList(activity);

		if (type.equals("recent_remotes"))
			remotes.addAll(recentRemotes(remoteMap));
		else
		if (type.equals("most_used_remotes"))
			remotes.addAll(mostUsedRemotes(remoteMap));
		else
			type = "all_remotes";

		for (Remote r : (List<Remote>) allRemotes(remoteMap)) {
			// Every Remote here comes from the same map, so one already added from the recent or
			// most-used list is the same object.
			if (remotes.contains(r))
				continue;

			// In all-remotes mode the two pinned IDs are inserted at the front; the one met later
			// in name order ends up first.
			if (type.equals("all_remotes")) {
				if (r.ID.equalsIgnoreCase("Calsanex.Basic Input") || r.ID.equalsIgnoreCase("com.zvrs.z5remote"))
					remotes.add(0, r);
				else
					remotes.add(r);
			}
			else
				remotes.add(r);
		}

		return remotes;
	}

	/**
	 * Collects the selected IDs that the backend knows and sorts them by Name, ignoring case.
	 */
	private List allRemotes(RemoteMap remoteMap) {
		List remotes = new ArrayList();

		for (String ID : (List<String>) Prefs.getSelectedRemotes(activity)) {
			if (remoteMap.containsKey(ID))
				remotes.add((Remote) remoteMap.get(ID));
		}

		Collections.sort(remotes, new Comparator() {
			public int compareRemotes(Remote f, Remote t) {
				return f.Name.toLowerCase().compareTo(t.Name.toLowerCase());
			}

			public int compare(Object f, Object t) {
				return compareRemotes((Remote) f, (Remote) t);
			}
		});

		return remotes;
	}

	/**
	 * Lists one bullet per non-hidden remote whose ID is absent from oldRemotes. Nothing is shown
	 * on the first load, while oldRemotes is still null, or when nothing is new.
	 */
	private void showNewRemotesDialog(List oldRemotes, List newRemotes) {
		if ((oldRemotes == null) || (newRemotes == null))
			return;

		boolean found;
		String message = "";

		for (Remote remote : (List<Remote>)newRemotes) {
			if (remote.Hidden != null && remote.Hidden)
				continue;

			found = false;

			for (Remote oldRemote : (List<Remote>)oldRemotes)
				if (oldRemote.ID.equals(remote.ID)) {
					found = true;
					break;
				}

			if (!found)
				message = message + "\u2022 " + remote.Name + "\n";
		}

		if (message.length() > 0) {
			new AlertDialog.Builder(activity)
				.setTitle(R.string.new_remotes_title)
				.setMessage(message)
				.setNeutralButton(R.string.ok, null)
				.show();
		}
	}

	/**
	 * With a non-null list, shows it or "no remotes" if it is empty. With no list yet: no accounts
	 * means "no servers", connected means remotes are still pending so the spinner starts, and
	 * otherwise "not connected".
	 */
	private void refreshRemotes() {
		currentRemotes = backend.getRemotes();

		if (currentRemotes != null) {
			if (currentRemotes.size() > 0)
				showRemotes(currentRemotes);
			else
				showEmpty(R.string.no_remotes);
		}
		else {
			if (Accounts.getAll(activity).size() == 0)
				showEmpty(R.string.no_servers);
			else
			if (backend.isConnected()) {
				showEmpty(R.string.loading_remotes);
				startRefreshing();
			}
			else
				showEmpty(R.string.not_connected);
		}
	}

	@Override
	public boolean onKeyDown(View v, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View v, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(View v, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	protected void onRetry() {
		openRemoteSelector();
	}

	@Override
	protected void onOptionSelected(int id) {
		switch (id) {
		case R.id.action_add_remote:
			activity.showAddRemoteDialog();
			break;

		case R.id.action_refresh:
			reconnect();
			break;

		case R.id.menu_select_remotes:
			startActivity(new Intent(activity, SelectActivity.class));
			break;

		case R.id.action_voice:
			VoiceInput.startListening(this, 0);
			break;
		}
	}

	@Override
	protected void onEmptyViewClick() {
		// Asks BackendConnection to reconnect directly; unlike reconnect(), the current list and
		// store are left in place.
		showError(getString(R.string.reconnecting));
		BackendConnection.reconnect(activity);
	}

	@Override
	protected void onRefresh() {
		reconnect();
	}

	/**
	 * The lock check runs before the placeholder IDs are tested, so any locked remote leads to the
	 * subscription screen with an upgrade event. The add placeholder is tested first and opens the
	 * selector instead.
	 */
	@Override
	protected void onRemoteClick(Remote remote) {
		if (remote.ID.equals("Calsanex.AddRemotes"))
			openRemoteSelector();
		else
		if (!Features.isRemoteUnlocked(activity, remote.ID)) {
			openSubscription("remotes");
			Analytics.trackEvent(activity, AnalyticsEvent.UPGRADE, AnalyticsParam.CAMPAIGN, "remotes");
		}
		else
		if (remote.ID.equals("Calsanex.GetMoreRemotes")) {
			openSubscription("remotes");
			Analytics.trackEvent(activity, AnalyticsEvent.UPGRADE, AnalyticsParam.CAMPAIGN, "remotes");
		}
		else
		if (remote.ID.equals("Calsanex.LockedRemotes")) {
			openSubscription("remotes");
			Analytics.trackEvent(activity, AnalyticsEvent.UPGRADE, AnalyticsParam.CAMPAIGN, "remotes");
		}
		else
			activity.openRemote(remote.ID);
	}

	@Override
	protected boolean onRemoteLongClick(Remote remote) {
		// Placeholders can't be removed; returning true still consumes the long press.
		if (Arrays.asList("Calsanex.GetMoreRemotes", "Calsanex.AddRemotes", "Calsanex.LockedRemotes").contains(remote.ID))
			return true;

		// The original lists are kept for the undo action, and only the copies are edited and
		// saved.
		final List selected = Prefs.getSelectedRemotes(activity);
		List filtered = new ArrayList(selected);

		if (filtered.remove(remote.ID))
			Prefs.setSelectedRemotes(activity, filtered);

		final List recent = Prefs.getRecentRemotes(activity);
		filtered = new ArrayList(recent);

		if (filtered.remove(remote.ID))
			Prefs.setRecentRemotes(activity, filtered);

		final List mostUsed = Prefs.getMostUsedRemotes(activity);
		filtered = new ArrayList(mostUsed);

		// The ";" suffix stops one ID from matching another that merely starts with it. The break
		// ends the loop right after the list is changed, so only the first matching entry is
		// removed.
		for (String entry : (List<String>)filtered)
			if (entry.startsWith(remote.ID + ";")) {
				filtered.remove(entry);
				Prefs.setMostUsedRemotes(activity, filtered);
				break;
			}

		// Restores the lists as they were before the removal
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Prefs.setSelectedRemotes(activity, selected);
				Prefs.setRecentRemotes(activity, recent);
				Prefs.setMostUsedRemotes(activity, mostUsed);

				refreshRemotes();
			}
		};

		String text = getString(R.string.remote_removed, remote.Name);

		Snackbar.make(getView(), text, Snackbar.LENGTH_LONG)
				.setAction("Undo", listener)
				.show();

		// Rebuilds the list so the removed remote disappears at once.
		refreshRemotes();

		return true;
	}

	// SessionListener

	@Override
	public void onStepChanged(int newStep) {
		// Ignored until a session is attached; otherwise the list is cleared and rebuilt.
		if (backend != null) {
			clearRemotes();
			refreshRemotes();
		}
	}

	// BackendListener

	@Override
	public void OnStatusChanged(boolean ready) {
		// When ready, the cached list is shown, the error dialog is closed and a fresh fetch is
		// requested; its result comes back through OnRemotes.
		if (ready) {
			refreshRemotes();
			clearCache();

			DialogHelper.dismissErrorModeDialog();
			if (backend.needsServerUpdate())
				DialogHelper.showFancyModeDialog(activity);

			backend.refreshRemotes();
		}
		else {
			hideEmpty();
			DialogHelper.dismissFancyModeDialog();

			// Error feedback needs at least one account; the detailed message also needs the
			// errors preference, and is prefixed with the host name when one is set.
			if (Accounts.getAll(activity).size() > 0) {
				DialogHelper.showErrorModeDialog(activity);

				if (Prefs.isErrors(activity))
					if (Prefs.getHostEntry(activity).name.length() > 0)
						showError(Prefs.getHostEntry(activity).name + ": " + AppLog.lastLine() + " " + getString(R.string.tap_to_reconnect));
					else
						showError(AppLog.lastLine() + " " + getString(R.string.tap_to_reconnect));
			}
		}
	}

	@Override
	public void OnHandshake(boolean ok) {
		if (!ok)
		 	DialogHelper.showWarningDialog(activity);
	}

	@Override
	public void OnAuthenticate(boolean ok) {
		if (!ok)
			DialogHelper.showErrorDialog(activity);
	}

	@Override
	public void OnRemotes(ArrayList list) {
		// The comparison must run before refreshRemotes replaces currentRemotes.
		showNewRemotesDialog(currentRemotes, list);
		refreshRemotes();
	}

	@Override
	public void OnState(String remote, Layout incomming) {
	}

	@Override
	public void OnLayout(String remote, Layout incomming) {
	}

	@Override
	public void OnProgress(String remote, int progress, int maximum) {
	}

	@Override
	public void OnReceived(Packet packet) {
	}

	@Override
	public void OnAction(String remoteName, Action action) {
	}

	// Show Remotes

	@Override
	protected void showRemotes(final List remotes) {
		hideEmpty();

		int count;
		// If two remotes share an ID, the later one wins.
		RemoteMap remoteMap = new RemoteMap();

		for (Remote remote : (List<Remote>) remotes)
			remoteMap.put(remote.ID, remote);

		List ordered = buildRemoteList(remoteMap);

		final List all = new ArrayList();

		// Unlocked remotes first, then locked ones with the default icon
		for (Remote remote : (List<Remote>) ordered) {
			Boolean hidden = remote.Hidden;

			if ((hidden != null && hidden) || !Features.isRemoteUnlocked(activity, remote.ID)) {
				continue;
			}

			all.add(remote);
		}

		// The second pass adds locked, non-hidden remotes and gives them the default icon.
		for (Remote remote : (List<Remote>) ordered) {
			Boolean hidden = remote.Hidden;

			if ((hidden != null && hidden) || Features.isRemoteUnlocked(activity, remote.ID)) {
				continue;
			}

			cacheIcon(remote.ID, defaultIcon);

			all.add(remote);
		}

		// Counted before a placeholder is added, so a placeholder alone does not count as content.
		count = all.size();

		// Plan state 0 adds the "get more" placeholder and 1 adds the "locked" one, both at the
		// top; any other state adds none.
		if (Features.getPlanState(activity) == 0) {
			Remote dummy = new Remote(getString(R.string.get_more_remotes));
			dummy.ID = "Calsanex.GetMoreRemotes";
			dummy.Description = getString(R.string.get_more_remotes_description);
			cacheIcon(dummy.ID, defaultIcon);
			all.add(0, dummy);
		}
		else
		if (Features.getPlanState(activity) == 1) {
			Remote dummy = new Remote(getString(R.string.locked_remotes));
			dummy.ID = "Calsanex.LockedRemotes";
			dummy.Description = getString(R.string.locked_remotes_description);
			cacheIcon(dummy.ID, defaultIcon);
			all.add(0, dummy);
		}

		// An empty backend list shows "no remotes". If every remote was filtered out as hidden or
		// unselected, the loading view is shown instead.
		if (remotes.size() == 0)
			showEmpty(R.string.no_remotes);
		else if (count == 0)
			showLoading();
		else
			super.showRemotes(all);
	}

	/**
	 * While a fetch is running, only a toast appears. Otherwise the spinner starts, the list and
	 * backend store are cleared and a sync is scheduled.
	 */
	public void reconnect() {
		if (backend != null) {
			if (backend.isFetching())
				Toast.makeText(activity, R.string.loading_remotes, Toast.LENGTH_LONG).show();
			else {
				startRefreshing();

				clearRemotes();
				backend.clearStore();
				backend.scheduleRemotesSync();
			}
		}
	}

	/**
	 * Devices with IR support get the IR selector; others get the standard one.
	 */
	public void openRemoteSelector() {
		if (Features.hasIrSupport(getActivity()))
			startActivity(new Intent(getActivity(), IRSelectActivity.class));
		else
			startActivity(new Intent(getActivity(), SelectActivity.class));

	}

	public void openSubscription(final String context) {
		Intent intent = new Intent(getActivity(), SubscriptionActivity.class);

		startActivity(intent);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast requires the host activity to be a MainActivity.
		activity = (MainActivity)getActivity();
		backendHelper = new BackendConnection(activity);

		defaultIcon = IconUtils.renderTextIcon(activity, R.string.locked_icon_text, R.color.remote_icon_color, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the one passed to VoiceInput.startListening.
		if ((requestCode == 0) && (resultCode == Activity.RESULT_OK))
			VoiceInput.handleResult(activity, backend, data, null);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onGenericMotion(MotionEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Binding here and unbinding in onPause means the callbacks arrive only while the fragment
		// is resumed.
		backendHelper.bindWithCallback(this, this);

		// Key events are routed to this fragment only while it is resumed; onPause clears the
		// handler.
		activity.setKeyHandler(this);
		activity.setTitle(R.string.remotes_title);

		Analytics.trackEvent(activity, AnalyticsEvent.MAIN_REMOTES);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the dialogs that OnStatusChanged may have left open.
		DialogHelper.dismissErrorModeDialog();
		DialogHelper.dismissFancyModeDialog();
	}

	@Override
	public void onPause() {
		super.onPause();

		backendHelper.unbind();
		activity.setKeyHandler(null);
	}

	@Override
	public void onBackendAttached(RemoteSession backend) {
		this.backend = backend;

		List selected = Prefs.getSelectedRemotes(activity);

		// Default selection on first use
		if (selected.size() == 0) {
			// The defaults are saved before refreshRemotes runs, so allRemotes already sees them.
			selected.add("com.zvrs.z5remote");
			selected.add("Calsanex.Basic Input");
			selected.add("Calsanex.Media");
			selected.add("Calsanex.Keyboard");
			selected.add("Calsanex.File Manager");
			selected.add("Calsanex.Power");

			selected.add("Unified.Media");
			selected.add("Unified.Keyboard");
			selected.add("Unified.FileManager");
			selected.add("Unified.Power");
			selected.add("Unified.Screen");

			Prefs.setSelectedRemotes(activity, selected);
		}

		refreshRemotes();
	}

	@Override
	public void onBackendDetached(RemoteSession backend) {
	}
}
