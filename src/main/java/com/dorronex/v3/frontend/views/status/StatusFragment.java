/*
 * Shows a diagnostics list with app version, license and trial state, saved host, live connection
 * flags and maintenance tools, and refreshes it every three seconds while a backend is attached.
 * onAttach builds the BackendConnection, onStart creates the polling handler and task, and
 * onResume binds to the backend. onBackendAttached stores the session and starts the polling loop,
 * whose runs rebuild every row through populateItems. onPause stops the loop and unbinds. Tool
 * rows call the backend, connection manager or Prefs and then refresh the list so the change shows
 * at once.
 */
package com.dorronex.v3.frontend.views.status;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;

import app.listitems.ItemFactory;
import app.listitems.ItemListFragment;
import app.listitems.SelectableItem;

import features.Features;

import com.dorronex.v3.R;

import app.util2.AppLog;
import app.util2.Prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class StatusFragment extends ItemListFragment implements BackendListener {
	private Context context;
	private RemoteSession backend;
	private BackendConnection connectionManager;

	/**
	 * Both are created in onStart. The task is posted again after each run, and onPause removes it
	 * from the handler.
	 */
	private Handler handler;
	private Runnable refreshTask;

	public StatusFragment() {
		super(R.layout.fragment_item_list);
	}

	/**
	 * Only null is replaced, so an empty string is shown as it is.
	 */
	private String orDefault(String text, String def) {
		return text == null ? def : text;
	}

	/**
	 * Builds text such as "2.1 (210)" from versionName and versionCode. Any failure in the package
	 * lookup shows "?" instead.
	 */
	private String getVersionName() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName + " (" + Integer.toString(info.versionCode) + ")";
		} catch (Exception e) {
			return "?";
		}
	}

	private int getStatusTextRes(boolean flag) {
		return flag ? R.string.diag_yes : R.string.diag_no;
	}

	private void showKeyDialog() {
		//Show key entry dialog
		final EditText input = new EditText(this.context);

		LinearLayout layout = new LinearLayout(this.context);
		layout.setPadding(10, 5, 10, 5);
		layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		DialogInterface.OnClickListener restoreDialog = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is trimmed before checking, so spaces around a pasted key are ignored.
				String key = input.getText().toString().trim();
				try {
					// Called only to validate the format; the parsed value is discarded. A
					// malformed key throws and reaches the catch below, which shows the same
					// "Invalid key" toast as a wrong prefix.
					UUID.fromString(key);
					if (key.substring(0,4).equals("9512")) {
						showToast("Valid key - Restart app");
						// The whole key is sent as an event parameter. Marking the promo as shown
						// is the only stored change, and no rows are refreshed here.
						Analytics.trackEvent(context, AnalyticsEvent.STATUS_LICENSE, AnalyticsParam.LICENSE_KEY, key);
						Prefs.markPromoShown(context);
					} else {
						showToast("Invalid key");
					}
				} catch (Exception e) {
					showToast("Invalid key");
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("Enter Key");
		builder.setView(layout);
		builder.setPositiveButton(R.string.ok, restoreDialog);
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void populateItems(ArrayList items) {
		items.clear();

		items.add(ItemFactory.createHeaderItem().setTextResId(R.string.diag_header_app));
		items.add(ItemFactory.createItemWithStringSubtitle(R.string.diag_version, getVersionName()));

		//Add status: License
		items.add(ItemFactory.createItemWithTitleAndSubtitle(
				Features.getLicenseStatus(context),
				Features.getLicenseDetails(context)
		).setClickListener(new SelectableItem.OnItemClickListener() {
			@Override
			public void onItemClick(SelectableItem item) {
				// The refresh rebuilds the list, so the license title and subtitle are read again
				// from Features.
				Analytics.trackEvent(context, AnalyticsEvent.STATUS_LICENSE_CHECK);
				showToast("Checking license...");
				refreshItems();
			}
		}).setLongClickListener(new SelectableItem.OnItemLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showKeyDialog();
				// Returning false reports the long press as not consumed.
				return false;
			}
		}));

		//Add status: Trial details
		if (! Features.isLicensed(context)) {
			//not licensed
			if (Prefs.isTrialing(context)) {
				items.add(ItemFactory.createItemWithTitleAndSubtitle((Prefs.isTrialing(context) ? "Trial" : "No Trial"), "Trial ends " + Prefs.getTrialEnd(context)));
			}
			if (Prefs.getTrialEnded(context)) {
				//last trial expired
				items.add(ItemFactory.createItemWithTitleAndSubtitle(
						"Trial Ended",
						"Trial ended: " + Prefs.getTrialEnd(context)
				));
			}
		}

		//Add status: Host
		if (Prefs.getHostList(context).size() == 0) {
			//app has no server
			items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_host, R.string.diag_no_server));
		} else {
			//has server
			items.add(ItemFactory.createItemWithStringSubtitle(R.string.diag_host, Prefs.getHostEntry(context).toString()));	}

		items.add(ItemFactory.createHeaderItem().setTextResId(R.string.diag_header_connection));
		// A null host name falls back to the localized unknown string.
		items.add(ItemFactory.createItemWithStringSubtitle(R.string.diag_server_name, orDefault(backend.getTransport().currentHostName(), getString(R.string.diag_unknown))));
		// getStatusTextRes maps each boolean flag to the yes or no string resource.
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_authenticated, getStatusTextRes(backend.isAuthenticated())));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_encrypted, getStatusTextRes(backend.isEncrypted())));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_fast_mode, getStatusTextRes(backend.isFastMode())));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_needs_update, getStatusTextRes(backend.needsServerUpdate())));
		items.add(ItemFactory.createItemWithStringSubtitle(R.string.diag_platform, backend.getPlatform()));

		items.add(ItemFactory.createHeaderItem().setTextResId(R.string.diag_header_tools));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_reset, R.string.diag_reset_desc).setClickListener(new SelectableItem.OnItemClickListener() {
			@Override
			public void onItemClick(SelectableItem item) {
				Analytics.trackEvent(context, AnalyticsEvent.STATUS_RESET);
				Prefs.resetOnboardingFlags(context);
				showToast("First start reset");
			}
		}));
		items.add(ItemFactory.createItemWithStringSubtitle(R.string.diag_log, AppLog.lastLine()).setClickListener(new SelectableItem.OnItemClickListener() {
			@Override
			public void onItemClick(SelectableItem item) {
				Toast.makeText(context, AppLog.dump(), Toast.LENGTH_LONG).show();
			}
		}));
		items.add(ItemFactory.createItemWithStringSubtitle(R.string.diag_cache, backend.getLastUpdate() + " KB"));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_clear_cache, R.string.diag_clear_cache_desc).setClickListener(new SelectableItem.OnItemClickListener() {
			@Override
			public void onItemClick(SelectableItem item) {
				Analytics.trackEvent(context, AnalyticsEvent.STATUS_CLEAR_CACHE);
				backend.clearCache();
				// The refresh re-reads the cache size row so the cleared value shows at once.
				refreshItems();
				showToast("Cache cleared");
			}
		}));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_connect, R.string.diag_connect_desc).setClickListener(new SelectableItem.OnItemClickListener() {
			@Override
			public void onItemClick(SelectableItem item) {
				Analytics.trackEvent(context, AnalyticsEvent.STATUS_CONNECT);
				//Reconnect
				connectionManager.reconnect(context);
				// Refreshes right away; whatever state the reconnect reaches is picked up by later
				// three-second polls.
				refreshItems();
				showToast("Connecting...");
			}
		}));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_disconnect, R.string.diag_disconnect_desc).setClickListener(new SelectableItem.OnItemClickListener() {
			@Override
			public void onItemClick(SelectableItem item) {
				Analytics.trackEvent(context, AnalyticsEvent.STATUS_DISCONNECT);
				connectionManager.disconnect(context);
				refreshItems();
				showToast("Disconnecting...");
			}
		}));
		items.add(ItemFactory.createItemWithIntSubtitle(R.string.diag_licenses, R.string.diag_licenses_desc).setClickListener(new SelectableItem.OnItemClickListener() {
			@Override
			public void onItemClick(SelectableItem item) {
				Analytics.trackEvent(context, AnalyticsEvent.STATUS_LICENSES);
				final WebView webView = new WebView(context);
				// Loads the bundled asset page into a WebView used as the dialog body.
				webView.loadUrl("file:///android_asset/open_source.html");

				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.diag_licenses);
				alert.setView(webView);
				alert.show();
			}
		}));

		super.populateItems(items);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;

		// Without this call onCreateOptionsMenu is not invoked. The connection manager is built
		// here because it needs the context and is used by onResume and onPause.
		setHasOptionsMenu(true);
		connectionManager = new BackendConnection(this.context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.status, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the refresh action has a case. The method returns true for every item, including
		// ones it does not handle.
		switch (item.getItemId()) {
		case R.id.action_refresh:
			refreshItems();
			showToast("Refreshed");
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the three-second loop before unbinding, so no refresh runs while the fragment is
		// paused. Each bind in onResume is paired with this unbind.
		handler.removeCallbacks(refreshTask);
		connectionManager.unbind();
	}

	@Override
	public void onBackendAttached(RemoteSession backend) {
		// Stored before the first run because populateItems dereferences backend.
		this.backend = backend;
		// Runs one refresh immediately; the task then reposts itself every 3000 ms until onPause
		// removes it.
		refreshTask.run();
	}

	@Override
	public void onBackendDetached(RemoteSession backend) {
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackEvent(context, AnalyticsEvent.STATUS);
		// Passes this fragment as the BackendListener, so a later attach callback can start the
		// refresh loop.
		connectionManager.bind(StatusFragment.this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Created in onStart so that both exist before onResume binds and onBackendAttached runs
		// the task.
		handler = new Handler();
		refreshTask = new Runnable() {
			@Override
			public void run() {
				refreshItems();
				// Reposting this same Runnable lets removeCallbacks(refreshTask) in onPause cancel
				// the pending run.
				handler.postDelayed(this, 3000);
			}
		};
	}
}
