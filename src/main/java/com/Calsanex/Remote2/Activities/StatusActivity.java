/*
 * Shows a list of app, license and backend state and lets rows be tapped or long-pressed to act on
 * that state. refreshItems rebuilds fourteen rows from the BackendClient and static helpers, then
 * notifies the adapter. It reads client, so it first runs through onClientReady, which arrives
 * after the attach in onResume. onItemClick maps row positions to actions and then refreshes, and
 * onItemLongClick handles only the license row. handler and refreshTask hold a refresh callback
 * that onPause cancels before detaching.
 */
package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.ConnectionStatus;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.Backend.BackendClient;
import com.Calsanex.Remote2.Backend.BackendListener;
import com.Calsanex.Remote2.license.ConnectionHelper;
import com.Calsanex.Remote2.license.StartupTask;
import com.Calsanex.Remote2.ui.Base64Unlicensed;

import java.util.ArrayList;

public class StatusActivity extends Activity implements android.view.View.OnClickListener, OnItemClickListener, OnItemLongClickListener, BackendListener {

	private ListView listView;
	
	private ArrayList items;
	private BackendClient client;
	
	private ArrayAdapter adapter;
	private StartupTask countdown;
	
	Handler handler;
	private Runnable refreshTask;
	
	/**
	 * Counts long presses on the license row since the last resume.
	 */
	private int longPressCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.status);
		ActivityHelper.afterSetContent(this);

		items = new ArrayList();
		
		adapter = new StatusAdapter(this, this, android.R.layout.simple_list_item_1, items);
		findViewById(IdRes.close_button).setOnClickListener(this);
		
		listView = (ListView) findViewById(IdRes.status_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		findViewById(IdRes.close_button).setOnClickListener(new RefreshClickListener(this));
		
		handler = new Handler();
		refreshTask = new RefreshRunnable(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		BackendClient.attach(this);
		
		// Resetting here means the third press must come within one visit to the screen.
		longPressCount = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshTask);
		
		BackendClient.detach(this);	
	}
	
	@Override
	public void onClientReady(BackendClient backendClient) {
		this.client = backendClient;
		// Runs the refresh callback at once rather than posting it.
		refreshTask.run();
	}
		
	/**
	 * The row order is fixed, and onItemClick relies on it: row 1 is addressed directly and the
	 * last six rows by offset from the end. With 14 rows, size-6 is the tray-icon row at index 8
	 * and size-1 is the connection row at index 13.
	 */
	final void refreshItems() {
		items.clear();
		items.add(new StatusItem(this, StringIds.version, getResources().getString(StringIds.version_name) + " (" + getVersionCodeText() + ")"));
		items.add(new StatusItem(this, ConnectionHelper.getStatusTitle(this), ConnectionHelper.getStatusText(this) + " " + getString(StringIds.status_suffix)));
		items.add(new StatusItem(this, StringIds.time, Long.toString(System.currentTimeMillis())));
		items.add(new StatusItem(this, StringIds.settings, AppSettings.getConnectionInfo(this).toString()));
		items.add(new StatusItem(this, StringIds.state, orDefault(client.getStateMessage(), getString(StringIds.state_unknown))));
		// Boolean backend flags are shown as yes/no string resources through getStatusLabelRes.
		items.add(new StatusItem(this, StringIds.alarm, getStatusLabelRes(client.cancelAlarm())));
		items.add(new StatusItem(this, StringIds.notification, getStatusLabelRes(client.showNotification())));
		items.add(new StatusItem(this, StringIds.reconnect, getStatusLabelRes( client.needsReconnect())));
		// Action rows show a tap hint instead of a value.
		items.add(new StatusItem(this, StringIds.tray_icon, StringIds.tap_to_toggle));
		items.add(new StatusItem(this, StringIds.diagnostics, ConnectionStatus.getSummary()));
		items.add(new StatusItem(this, StringIds.cache_size, client.getCacheAge() + " KB"));
		items.add(new StatusItem(this, StringIds.cache, StringIds.tap_to_clear_cache));
		items.add(new StatusItem(this, StringIds.sync_state, StringIds.tap_to_clear_state));
		items.add(new StatusItem(this, StringIds.connection, StringIds.tap_to_disconnect));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the installed versionCode as text, or '?' if the package lookup throws.
	 */
	private String getVersionCodeText() {
		String ver = "?";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			ver = Integer.toString(info.versionCode);
		} catch(Exception e) {
			
		}
		return ver;
	}

	private int getStatusLabelRes(boolean b) {
		return b ? StringIds.yes : StringIds.no;
	}

	/**
	 * Returns the fallback only when the message is null; an empty message is kept.
	 */
	private String orDefault(String stateMessage, String v) {
		if(stateMessage == null)
			return v;
		else
			return stateMessage;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// Tapping the license row starts a StartupTask with 1000 unless a check is already
		// running, so repeated taps don't stack tasks.
		if(position == 1) {
			if(!ConnectionHelper.isCheckRunning()) {
				countdown = new StartupTask(this, 1000);
				countdown.start();
			}
		} else if(position == items.size() - 6) {
			
			//Show/hide tray icon
			AppSettings.toggleTrayIcon(this);
			
		} else if(position == items.size() - 5) {
			// The diagnostics row shows the longer details in a toast.
			Toast.makeText(this, ConnectionStatus.getDetails(), Toast.LENGTH_LONG).show();
		} else if(position == items.size() - 4) {
			
		} else if(position == items.size() - 3) {
			// Clear Cache
			client.clearCache();
		} else if(position == items.size() - 2) {
			// Clear State
			BackendClient.clearState(this);
		} else if(position == items.size() - 1) {
			client.forceDisconnect();
			
		}
		
		// Every branch falls through to here, so the rows show the state after the action.
		refreshItems();
	}

	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		
		if(position == 1) {
			// Pre-increment: the third long press since resume shows the last license response, or
			// a fixed code when there is none. Every other count, including the fourth and later,
			// takes the else branch.
			if(++longPressCount == 3) {

				if(ConnectionHelper.getLastResponse() != null)
					Base64Unlicensed.showMessage(this, ConnectionHelper.getLastResponse(), false);
				else
					Base64Unlicensed.showMessage(this, "II0", false);
			} else {
				com.android.vending.licensing.p.a(this);
				Base64Unlicensed.showMessage(this, "License cache has been reset.", false);
			}
			// Returning true consumes the long press so the row's click handler does not also
			// fire.
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View view) {
		finish();	
	}

}
