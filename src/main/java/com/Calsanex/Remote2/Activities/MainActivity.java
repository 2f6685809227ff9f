/*
 * Serves as the app's launch screen and hub. onCreate first routes away when a launch extra, a
 * pending welcome or setup, or the lack of saved servers calls for it. It then installs a
 * process-wide crash handler, wires seven buttons to onClick, shows the trial message when the
 * trial has expired, starts the startup task and records an install-id analytics path. onResume
 * makes sure the backend is running, and restarts the activity when PreferencesActivity has raised
 * any of its three static flags. onClick maps each button id to an activity, the web page or an
 * exit, and every options-menu choice opens one About dialog.
 */
package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.Calsanex.Remote2.Activities.Remotes.RemotesActivity;
import com.Calsanex.Remote2.Activities.Servers.ServersActivity;
import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.Backend.BackendClient;
import com.Calsanex.Remote2.CrashHandler;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.core.Analytics;
import com.Calsanex.Remote2.core.IntentHandler;
import com.Calsanex.Remote2.startup.StartupTask;
import com.Calsanex.Remote2.startup.TrialStatus;
import com.Calsanex.Remote2.util.AppUtils;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra key checked in onCreate; when it is present, its string value is handed to
	 * IntentHandler and the activity finishes instead of acting as the hub.
	 */
	public static String launchExtraKey = "Remote";

	/**
	 * Set once in onCreate, where the task is started right after it is constructed.
	 */
	private StartupTask startupTask;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and setContentView, because a theme set after
		// the views are inflated would not style them.
		ActivityHelper.applyTheme(this);

		super.onCreate(savedInstanceState);
		Analytics.init(this);

		setContentView(LayoutIds.main);

        ActivityHelper.applyStyle(this);

		

		Intent intent = this.getIntent();
		// Branches are exclusive and checked in order: a launch extra wins over the welcome check,
		// which wins over the saved-server check. finish() only schedules the close, so the setup
		// below still runs in every branch. The remotes branch does not finish, so this activity
		// stays open beneath RemotesActivity.
		if (intent.hasExtra(MainActivity.launchExtraKey)) {

			final String launchExtra = intent
					.getStringExtra(MainActivity.launchExtraKey);
			IntentHandler.handle(this, launchExtra);

			finish();

		} else if (AppSettings.needsWelcome(this) || AppSettings.needsSetup(this)) {

            // Show welcome
            startActivity(new Intent(this, WelcomeActivity.class));

            finish();

        } else if (!AppSettings.hasSavedServers(this)) {

			// Redirect to remotes
			startActivity(new Intent(this, RemotesActivity.class));

		}

		// Set local references
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		// Static session id read by CrashHandler, set right after the handler is installed for
		// every thread in the process.
		CrashHandler.sessionId = AppSettings.getSessionId(this);

		Resources resources = getResources();

		// Setup text views
		String appTitle = resources.getString(StringIds.app_title);
		TextView mainText = (TextView) this.findViewById(IdRes.main_title);
		mainText.setText(appTitle);

		// Hook button events
		findViewById(IdRes.status_button).setOnClickListener(this);
		findViewById(IdRes.exit_button).setOnClickListener(this);
		findViewById(IdRes.help_button).setOnClickListener(this);
		findViewById(IdRes.preferences_button).setOnClickListener(this);
		findViewById(IdRes.remotes_button).setOnClickListener(this);
		findViewById(IdRes.servers_button).setOnClickListener(this);
		findViewById(IdRes.website_button).setOnClickListener(this);

		// The trial text keeps its layout visibility unless the trial has expired, in which case
		// it is shown with the message from TrialStatus.
		boolean isExpired = TrialStatus.isExpired(this);
		if (isExpired) {
			TextView t = (TextView) findViewById(IdRes.trial_text);
			t.setVisibility(View.VISIBLE);
			t.setText(TrialStatus.getMessage(this));
		}

		// Start the startup task
		startupTask = new StartupTask(this, 0);
		startupTask.start();

        // A null install id is tracked under a fixed fallback path so the event is still recorded;
        // otherwise the id is appended, so an id of abc is tracked as /II/abc.
        String installId = AppUtils.getInstallId(this);
        if (installId == null) {
            Analytics.track("/II/II0");
        } else {
            Analytics.track("/II/" + installId);
        }

    }

	@Override
	protected void onResume() {
		super.onResume();

		// Ensure that the backend is started
		BackendClient.ensureStarted(this);

		// Back from prefs
		if (PreferencesActivity.enabledFlagA
				|| PreferencesActivity.hiddenFlag
				|| PreferencesActivity.visibilityFlag) {

			// Reset flags
			PreferencesActivity.enabledFlagA = false;
			// All three flags are cleared before the restart, because the new instance's onResume
			// would otherwise still see them set and restart again in a loop.
			PreferencesActivity.hiddenFlag = false;
			PreferencesActivity.visibilityFlag = false;

			// "Refresh" state for settings
			finish();
			// Calling finish() and then startActivity rebuilds the hub, so onCreate reapplies the
			// theme, style and any settings changed in preferences.
			startActivity(new Intent(this, MainActivity.class));

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending analytics events are flushed as the activity is destroyed.
		Analytics.flush();
	}

	/* Click Listener ===================================================================== */

	@Override
	public void onClick(View view) {

		// Ids that match no branch below are ignored; each of the seven listeners registered in
		// onCreate has a branch.
		final int id = view.getId();
		if (id == IdRes.website_button) {
			Uri uri = Uri.parse("http://www.vendor.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (id == IdRes.status_button) {

			Intent intent = new Intent(this, StatusActivity.class);
			startActivity(intent);

		} else if (id == IdRes.exit_button) {

			Analytics.track("/Main/Exit");

			// Exit stops the backend that onResume starts, then closes only this activity.
			BackendClient.stop(this);
			this.finish();

		} else if (id == IdRes.help_button) {

			Analytics.track("/Main/Help");

			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);

		} else if (id == IdRes.preferences_button) {

			Intent prefsIntent = new Intent(this, PreferencesActivity.class);
			startActivity(prefsIntent);

		} else if (id == IdRes.remotes_button) {

			Intent remotesIntent = new Intent(this, RemotesActivity.class);
			startActivity(remotesIntent);

		} else if (id == IdRes.servers_button) {

			Intent serversIntent = new Intent(this, ServersActivity.class);
			startActivity(serversIntent);

		}

	}

	/* Menu + Click =================================================================== */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.main, menu);
		return true;
	}

	/**
	 * Every menu item opens the About dialog because the item is never inspected; returning true
	 * marks the selection as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// About clicked
		Analytics.track("/Main/About");

		Resources resources = getResources();

		// Build text to display
		String messageTitle = resources.getString(StringIds.app_title) + " "
				+ resources.getString(StringIds.app_version);
		String message = messageTitle + "\n\n"
				+ resources.getString(StringIds.about_text);

		// Get an alert dialog builder and setup buttons
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringIds.about_title);
		// setCancelable(true) lets Back dismiss the dialog without any of the three button
		// listeners running.
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(StringIds.about_positive, new PositiveDialogListener(this))
				.setNeutralButton(StringIds.about_neutral, new NeutralDialogListener(this))
				.setNegativeButton(StringIds.about_negative, new NegativeDialogListener(this));

		// Create & show dialog
		AlertDialog alert = builder.create();
		alert.show();

		return true;
	}

}
