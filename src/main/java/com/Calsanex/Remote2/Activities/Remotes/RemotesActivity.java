/*
 * Shows the remotes from a backend connection as a list or a grid, and sends taps, toolbar
 * buttons, menu items and voice results to the matching screen or backend action. onResume
 * attaches to BackendClient and onAttached receives the client, stores it and refreshes. After
 * that, onStateChanged, onRemotes and onProgress drive the screen. refresh reads the client's
 * remote list and either shows an error text or rebuilds displayedRemotes and iconCache through
 * populate; displayedRemotes is the list the adapter shows. onPause stops syncing unless the
 * keep-connected setting is on, then detaches.
 */
package com.Calsanex.Remote2.Activities.Remotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calsanex.Remote2.Activities.ActivityHelper;
import com.Calsanex.Remote2.Activities.VoiceController;
import com.Calsanex.Remote2.Backend.AttachedListener;
import com.Calsanex.Remote2.Backend.BackendClient;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.ConnectionStatus;
import com.Calsanex.Remote2.DrawableRes;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.ads.Ads;
import com.Calsanex.Remote2.core.Analytics;
import com.Calsanex.Remote2.core.IntentHandler;
import com.Calsanex.Remote2.licensing.ConnectionHelper;
import com.Calsanex.Remote2.util.IntentAction;
import com.Calsanex.Remote2.util.AppUtils;
import com.Calsanex.Remote2.util.ActionHelper;

import java.util.ArrayList;
import java.util.Hashtable;

public class RemotesActivity extends Activity implements OnClickListener, OnItemClickListener, AttachedListener {
	/**
	 * Request code passed to VoiceController; onActivityResult sends only results with this code
	 * on to handleIntent.
	 */
	public static final int REQUEST_INTENT = 0;
	
	private BackendClient backendClient;
	private VoiceController voice;
	/**
	 * Last list read from the backend in refresh; null until the first refresh, and onRemotes
	 * compares incoming data against it to spot newly added remotes.
	 */
	private ArrayList<Remote> remotes;
	/**
	 * The list the adapter shows: a filtered, reordered version of remotes with any special entry
	 * at index 0; onItemClick indexes it by position, so it must stay in step with the adapter.
	 */
	private ArrayList<Remote> displayedRemotes;
	private ArrayAdapter<Remote> adapter;
	private View remotesView;
	/**
	 * Read once in onCreate, so a changed view-mode setting only takes effect when the activity is
	 * created again.
	 */
	boolean listMode;
	/**
	 * Drawables keyed by remote ID, rebuilt by every populate from each remote's icon bytes plus
	 * two fixed entries for the special IDs.
	 */
	Hashtable<String, Drawable> iconCache;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		Analytics.init(this);
		
		setContentView(LayoutIds.remotes);
		ActivityHelper.configureWindow(this);
		ActivityHelper.setupActionBar(this);
		
		displayedRemotes = new ArrayList<Remote>();
		iconCache = new Hashtable<String, Drawable>();
		
		// The setting is matched case-insensitively, so "List" and "list" both give list mode; any
		// other value gives the grid.
		listMode = AppSettings.getRemotesViewMode(this).equalsIgnoreCase("list");
		
		/* voice */
		voice = new VoiceController(this, REQUEST_INTENT);
		
		// Create the list adapter
		int itemLayout = listMode?LayoutIds.remoteListItem:LayoutIds.remoteGridItem;
		adapter = new RemoteAdapter(this, this, itemLayout, displayedRemotes, itemLayout);
		
		if (listMode) {
			ListView lv = new ListView(this);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			lv.setFastScrollEnabled(true);
			remotesView = lv;
		} else {
			GridView gv = new GridView(this);
			gv.setVerticalFadingEdgeEnabled(true);
			gv.setFadingEdgeLength(100);
	        // With AUTO_FIT the grid shows as many 130-wide columns as fit across the container.
	        gv.setColumnWidth(130);
	        gv.setNumColumns(GridView.AUTO_FIT);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(this);
			remotesView = gv;
		}
		
		// add the view to the actual layout
		LinearLayout remotesContainer = (LinearLayout)findViewById(IdRes.remotesContainer);
		remotesContainer.addView(remotesView);
		findViewById(IdRes.connectionBar).setOnClickListener(this);
		findViewById(IdRes.reloadButton).setOnClickListener(this);
		findViewById(IdRes.serverButton).setOnClickListener(this);
		findViewById(IdRes.voiceButton).setOnClickListener(this);
		findViewById(IdRes.homeButton).setOnClickListener(this);
		
		// access state 0 offers more remotes, 1 shows the locked remotes
		if (ConnectionHelper.getAccessState(this) == 0 && AppSettings.showMoreRemotesOnStart(this)) {
			ActionHelper.openMoreRemotes(this);
		} else if (ConnectionHelper.getAccessState(this) == 1) {
			ActionHelper.openLocked(this);
		}
		
		if (AppUtils.isSupportedDevice()) {
			Ads.init(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy so no progress dialog outlives its activity.
		dismissProgress();
		super.onDestroy();
		Analytics.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BackendClient.attach(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sync is stopped only when the user has not chosen to stay connected, but the listener is
		// detached in every case so callbacks stop reaching a paused screen.
		if (backendClient != null && !AppSettings.keepConnected(this)) {
			backendClient.stopSync();
		}
		BackendClient.detach(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results and unknown request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_INTENT: {
					handleIntent(intent);
					break;
				}
		    }
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.remotes, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// On unsupported devices the voice item keeps whatever visibility the menu resource gives
		// it.
		if (AppUtils.isSupportedDevice()) {
			MenuItem voiceMenu = menu.findItem(IdRes.menuVoice);
			voiceMenu.setVisible(AppSettings.isVoiceEnabled(this));
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == IdRes.menuServer) {
			Analytics.trackScreen("/Menu/Server");
			ActionHelper.openServerSettings(this);
		} else if (id == IdRes.menuVoice) {
			Analytics.trackScreen("/Menu/Voice");
			voice.startListening();
		} else if (id == IdRes.menuRefresh) {
			Analytics.trackScreen("/Menu/Refresh");
			reload();
		} else if (id == IdRes.menuShare) {
			Analytics.trackScreen("/Menu/Share");
			AppUtils.share(this);
		}
		
		// Every item counts as handled, including ids not matched above.
		return true;
	}

	// AttachedListener
	@Override
	public void onAttached(BackendClient backendClient) {
		// Stored before refresh, which reads the remote list through this field.
		this.backendClient = backendClient;
		backendClient.initialize();
		refresh();
	}

	@Override
	public void onStateChanged(boolean on) {
		// Connection up: reload the list, hide the status bar, prompt for a reconnect if the
		// client asks for one, and request remotes. Connection down: close the progress and other
		// dialogs, show connecting, and optionally show the status text.
		if (on) {
			refresh();
			hideEmptyMessage();
			ActionHelper.hideConnecting();
			
			if (backendClient.needsReconnect()) {
				ActionHelper.showReconnectPrompt(this);
			}
			
			backendClient.ensureRemotes();
		} else {
			dismissProgress();
			
			ActionHelper.dismissDialogs();
			ActionHelper.showConnecting(this);
			
			if (AppSettings.showServerStatus(this)) {
				// Gives text such as "<server name>: <status description>. <hint>".
				showEmptyMessage(AppSettings.getServer(this).name + ": " + ConnectionStatus.getDescription() + ". " + getString(StringIds.connectionHint));
			}
		}
	}

	@Override
	public void onReady(boolean isReady) {
		if (!isReady) {
			ActionHelper.showReadyError(this);
		}
	}

	@Override
	public void onStatusChanged(boolean isusOK) {
		if (!isusOK) {
			ActionHelper.showStatusError(this);
		}
	}

	@Override
	public void onRemotes(ArrayList<Remote> data) {
		// Must run before refresh, because refresh replaces remotes with the client's list, and
		// the old list is needed to find what is new.
		showNewRemotes(remotes, data);
		refresh();
	}

	@Override
	public void onProgress(String title, int value, int max) {
		// A value below max shows or updates the bar; reaching max, such as 10 of 10, closes it.
		if (value < max) {
			showProgress(title, value, max);
		} else {
			dismissProgress();
		}
	}
	
	private void showProgress(String title, int value, int max) {
		// The open dialog is reused while max stays the same; a different max replaces it with a
		// new dialog. The title is set only when a dialog is created, so a new title with the same
		// max is not shown.
		if (progressDialog == null || max != progressDialog.getMax()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(title);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		progressDialog.setMax(max);
		progressDialog.setProgress(value);
	}
	
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showEmptyMessage(String text) {
		TextView textControl = (TextView)findViewById(IdRes.connectionText);
		textControl.setText(text);
		LinearLayout container = (LinearLayout)findViewById(IdRes.connectionBar);
		container.setVisibility(View.VISIBLE);
	}
	
	private void hideEmptyMessage() {
		LinearLayout container = (LinearLayout)findViewById(IdRes.connectionBar);
		container.setVisibility(View.GONE);
	}
	
	protected void showError(int id) {
		showErrorText(getString(id));
	}

	private void showErrorText(String text) {
		// Hides the remotes and shows the error text; populate undoes this.
		findViewById(IdRes.remotesContainer).setVisibility(View.GONE);
		findViewById(IdRes.errorText).setVisibility(View.VISIBLE);
		
		// Change the error message displayed
		((TextView)findViewById(IdRes.errorText)).setText(text);
	}
	
	/**
	 * A null list means nothing is loaded yet (the message depends on whether the client is
	 * connected), an empty list gives the no-remotes message, and anything else is displayed.
	 */
	private void refresh() {
		remotes = backendClient.getRemotes();
		if (remotes == null) {
			if (backendClient.isConnected()) {
				showError(StringIds.noRemotesLoaded);
			} else {
				showError(StringIds.notConnected);
			}
		} else if (remotes.size() > 0) {
			populate(remotes);
		} else {
			showError(StringIds.noRemotes);
		}
	}
	
	private void populate(ArrayList<Remote> remotes) {
		dismissProgress();
		
		findViewById(IdRes.errorText).setVisibility(View.GONE);
		findViewById(IdRes.remotesContainer).setVisibility(View.VISIBLE);
		
		displayedRemotes.clear();
		iconCache.clear();
		
		// Both special entries use the same more-remotes icon.
		iconCache.put("Calsanex.GetMoreRemotes", (BitmapDrawable)getResources().getDrawable(DrawableRes.moreRemotesIcon));
		iconCache.put("Calsanex.LockedRemotes", (BitmapDrawable)getResources().getDrawable(DrawableRes.moreRemotesIcon));
		
		// A remote is skipped if the access check rejects it, if Hidden is true (null counts as
		// visible), or if its ID is in the user's hidden set. "Calsanex.Basic Input", matched in
		// any case, goes first: A, Basic Input, B becomes Basic Input, A, B.
		for (Remote remote : remotes) {
			if (!ConnectionHelper.isRemoteAllowed(this, remote)) {
				continue;
			}
			if (remote.Hidden != null && remote.Hidden) {
				continue;
			}
			if (AppSettings.getHiddenRemotes(this).contains(remote.ID)) {
				continue;
			}

			if (remote.ID.equalsIgnoreCase("Calsanex.Basic Input")) {
				displayedRemotes.add(0, remote);
			} else {
				displayedRemotes.add(remote);
			}
			
			if (remote.Icon != null) {
				iconCache.put(remote.ID, new BitmapDrawable(BitmapFactory.decodeByteArray(remote.Icon, 0, remote.Icon.length)));
			}
			
			adapter.notifyDataSetChanged();
		}
		adapter.notifyDataSetChanged();
		
		// The special entry goes to index 0 and pushes every remote down by one: state 0 adds the
		// get-more entry, state 1 adds the locked entry, and other states add none.
		if (ConnectionHelper.getAccessState(this) == 0) {
			Remote moreRemote = new Remote(getString(StringIds.getMoreRemotes));
			moreRemote.ID = "Calsanex.GetMoreRemotes";
			moreRemote.Description = getString(StringIds.getMoreRemotesDescription);
			displayedRemotes.add(0, moreRemote);
			adapter.notifyDataSetChanged();
		} else if (ConnectionHelper.getAccessState(this) == 1) {
			Remote moreRemote = new Remote(getString(StringIds.lockedRemotes));
			moreRemote.ID = "Calsanex.LockedRemotes";
			moreRemote.Description = getString(StringIds.lockedRemotesDescription);
			displayedRemotes.add(0, moreRemote);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showNewRemotes(ArrayList<Remote> oldRemotes, ArrayList<Remote> newRemotes) {
		// A null old list means this is the first load, so no new-remotes dialog is shown.
		if (oldRemotes == null || newRemotes == null) {
			return;
		}
		
		String body = "";
		// Each incoming remote whose ID is not in the old list adds a bullet line. With old {A,B}
		// and new {A,B,C}, the body is "• C\n" and the dialog appears; with no new IDs the body
		// stays empty and no dialog is shown.
		for (Remote remote : newRemotes) {
			boolean found = false;
			for (Remote oldRemote : oldRemotes) {
				if (oldRemote.ID.equals(remote.ID)) {
					found = true;
					break;
				}
			}
			if (!found) {
				body += "\u2022 " + remote.Name + "\n";
			}
		}
		if (body.length() > 0) {
			String message = getString(StringIds.newRemotesMessage) + "\n\n" + body;
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(StringIds.newRemotesTitle)
				.setMessage(message)
				.setNeutralButton(StringIds.ok, null)
				.show();
		}
	}
	
	private void reload() {
		if (backendClient != null) {
			// Empties the adapter straight away and drops the client's cache, then asks for the
			// list again; the new list arrives through the listener callbacks. Before a client is
			// attached, nothing happens.
			adapter.clear();
		    backendClient.clearCache();
		    backendClient.ensureRemotes();
		}
	}
	
	// OnClickListener
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == IdRes.homeButton) {
			ActivityHelper.goHome(this);
		} else if (id == IdRes.reloadButton) {
			reload();
		} else if (id == IdRes.serverButton) {
			ActionHelper.openServerSettings(this);
		} else if (id == IdRes.voiceButton) {
			voice.startListening();
		} else if (id == IdRes.connectionBar) {
			// Tapping the connection bar shows the connecting text, then starts the backend
			// connection.
			showEmptyMessage(getString(StringIds.connecting));
			BackendClient.start(this);
		}
	}

	// OnItemClickListener
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView adapterView, View clickedView, int position, long id) {
		// The position indexes displayedRemotes directly, so a special entry at index 0 is found
		// here by its fixed ID.
		Remote remote = displayedRemotes.get(position);
		if (remote.ID.equals("Calsanex.GetMoreRemotes")) {
			Analytics.trackScreen("/Remotes/More");
			
			ActionHelper.openMoreRemotes(this);
		} else if (remote.ID.equals("Calsanex.LockedRemotes")) {
			Analytics.trackScreen("/Remotes/Locked");
			
			ActionHelper.openLocked(this);
		} else {
			Analytics.trackScreen("/Remotes/" + remote.ID);
			
			// open the individual remote id
			IntentHandler.openRemote(this, remote.ID);
		}
	}

	/**
	 * Voice results become command/argument pairs, handled in order. "remote", "keyboard", "mouse"
	 * and "help" open screens; any other command goes to the backend as an Action built from the
	 * argument and command. Without an attached client, results are dropped.
	 */
	protected void handleIntent(Intent results) {
		if (backendClient != null) {
			ArrayList<IntentAction> matches = voice.parseIntent(this, backendClient, results, null);
			if (matches != null) {
				for (IntentAction match : matches) {
					if (match.command.equals("remote")) {
						IntentHandler.openRemote(this, match.argument);
					} else if (match.command.equals("keyboard")) {
						IntentHandler.openKeyboard(this, false);
					} else if (match.command.equals("mouse")) {
						IntentHandler.openMouse(this, false);
					} else if (match.command.equals("help")) {
						ActionHelper.openHelp(this, (String) null);
					} else if (backendClient != null) {
						backendClient.sendAction(null, new Action(match.argument, match.command), null);
					}
				}
			}
		}
	}

	// AttachedListener - unused
	@Override
	public void onAction(String remoteID, Action action) {}

	/**
	 * The remaining listener callbacks are deliberately empty on this screen.
	 */
	@Override
	public void onState(String remoteID, Layout layout) {}

	@Override
	public void onLayout(String remoteID, Layout layout) {}

	@Override
	public void onPacket(Packet packet) { }
}
