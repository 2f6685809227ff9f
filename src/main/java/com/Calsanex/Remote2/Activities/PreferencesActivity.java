/*
 * Builds the app's settings list in code and carries out the side effects of changing it. The list
 * is built in onCreate and again in onBackendReady, which also stores the backend client that both
 * remote-picker dialogs read from; until that callback has run, backendClient is null. Most
 * entries are checkboxes or lists that the preference framework saves under string keys, while
 * plain entries open other activities or one of the two dialogs. The quick-switch and visibility
 * dialogs list connectable, non-hidden remotes and save the chosen ids through AppSettings when OK
 * is pressed.
 */
package com.Calsanex.Remote2.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.Calsanex.Remote2.Backend.BackendClient;
import com.Calsanex.Remote2.Backend.BackendListener;
import com.dorronex.v3.backend.data.Remote;
import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.ArrayIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.analytics.Analytics;
import com.Calsanex.Remote2.connection.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity implements BackendListener {
	
	/**
	 * Set only by onBackendReady and null before the first callback, so both dialog methods depend
	 * on that callback having run.
	 */
	BackendClient backendClient;
	
	public static boolean enabledFlagA = false;
	public static boolean hiddenFlag = false;
	public static boolean visibilityFlag = false;
	
	/**
	 * Boolean intent extras: when true, onBackendReady opens the quick-switch or visibility dialog
	 * right after rebuilding the screen.
	 */
	public static String quickSwitchExtra = "QuickSwitch";
	public static String visibleExtra = "Visible";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.beforeCreate(this);
		super.onCreate(savedInstanceState);

		Analytics.start(this);

		// Shows the settings straight away, before the backend is ready; the screen is built again
		// in onBackendReady.
		updatePreferenceScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with detach in onPause, so this activity is registered as a backend listener only
		// while it is in the foreground.
		BackendClient.attach(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		BackendClient.detach(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Analytics.stop();
	}

	@Override
	public void onBackendReady(BackendClient backendClient) {
		this.backendClient = backendClient;

		// The screen is rebuilt before the extras are checked, so a requested dialog opens over
		// the final screen and only once backendClient is set. Each call to this callback checks
		// the extras again.
		updatePreferenceScreen();

		if (getIntent().getBooleanExtra(quickSwitchExtra, false)) {
			showQuickSwitchDialog();
		}

		if (getIntent().getBooleanExtra(visibleExtra, false)) {
			showVisibilityDialog();
		}
	}

	private void updatePreferenceScreen() {
		setPreferenceScreen(buildPreferenceScreen());
	}
	
	private PreferenceScreen buildPreferenceScreen() {
		// Every call makes a fresh screen with new Preference objects; keyed preferences load
		// their saved values from shared preferences when added, so a rebuild keeps the user's
		// settings.
		PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		
		// The variable status is reused further down for the Input and Network category headers.
		PreferenceCategory status = new PreferenceCategory(this);
		status.setTitle(StringIds.prefCategoryGeneral);
		preferenceScreen.addPreference(status);

		Preference home = new Preference(this);
		home.setTitle(StringIds.prefHomeTitle);
		home.setSummary(StringIds.prefHomeSummary);
		home.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				Intent home = new Intent(PreferencesActivity.this, MainActivity.class);
				// The same flag value is used for every activity this screen opens.
				home.setFlags(0x24000000);

				startActivity(home);
				return true;
			}
		});
		preferenceScreen.addPreference(home);

		CheckBoxPreference keep = new CheckBoxPreference(this);
		keep.setKey("keep_alive");
		keep.setTitle(StringIds.prefKeepAliveTitle);
		keep.setSummary(StringIds.prefKeepAliveSummary);
		// The default applies only while nothing is saved under the key.
		keep.setDefaultValue(false);
		// Runs before the new value is saved; returning true lets the checkbox save it, so
		// KeepAlive is started or stopped in step with the stored flag.
		keep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ((Boolean) newValue) {
					KeepAlive.start(PreferencesActivity.this);
				} else {
					KeepAlive.stop(PreferencesActivity.this);
				}
				
				return true;
			}
		});
		preferenceScreen.addPreference(keep);

		CheckBoxPreference errors = new CheckBoxPreference(this);
		errors.setKey("errors");
		errors.setTitle(StringIds.prefErrorsTitle);
		errors.setSummary(StringIds.prefErrorsSummary);
		errors.setDefaultValue(true);
		preferenceScreen.addPreference(errors);
		
		PreferenceCategory interface_ = new PreferenceCategory(this);
		interface_.setTitle(StringIds.prefCategoryInterface);
		preferenceScreen.addPreference(interface_);
		
		Preference control = new Preference(this);
		control.setTitle(StringIds.prefControlTitle);
		control.setSummary(StringIds.prefControlSummary);
		control.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				Intent control = new Intent(PreferencesActivity.this, ControlActivity.class);
				control.setFlags(0x24000000);
				
				startActivity(control);
				return true;
			}
		});
		preferenceScreen.addPreference(control);
		
		CheckBoxPreference dashboard = new CheckBoxPreference(this);
		dashboard.setKey("dashboard");
		dashboard.setTitle(StringIds.prefDashboardTitle);
		dashboard.setSummary(StringIds.prefDashboardSummary);
		dashboard.setDefaultValue(true);
		dashboard.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean showDashboard = (Boolean) newValue;
				// Switches DashboardActivity on or off in the package manager; the system keeps
				// that component state apart from the checkbox value in shared preferences.
				getPackageManager().setComponentEnabledSetting(new ComponentName(PreferencesActivity.this, DashboardActivity.class), showDashboard ?
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
							
				return true;
			}
		});
		preferenceScreen.addPreference(dashboard);

		ListPreference theme = new ListPreference(this);
		theme.setKey("theme");
		theme.setTitle(StringIds.prefThemeTitle);
		theme.setSummary(StringIds.prefThemeSummary);
		theme.setDialogTitle(StringIds.prefThemeDialogTitle);
		theme.setEntries(ArrayIds.themeEntries);
		// Entry values line up by index with ArrayIds.themeEntries: the first entry saves light,
		// the second dark.
		theme.setEntryValues(new CharSequence[] { "light", "dark" });
		theme.setDefaultValue("light");
		theme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				((ListPreference) preference).setValue((String) newValue);
				showToast(StringIds.themeChanged, false);
				
				return false;
			}
		});
		preferenceScreen.addPreference(theme);

		ListPreference remotes = new ListPreference(this);
		remotes.setKey("remotes");
		remotes.setTitle(StringIds.prefRemotesTitle);
		remotes.setSummary(StringIds.prefRemotesSummary);
		remotes.setDialogTitle(StringIds.prefRemotesDialogTitle);
		remotes.setEntries(ArrayIds.remotesEntries);
		// Values match ArrayIds.remotesEntries by index: the first entry saves list, the second
		// grid.
		remotes.setEntryValues(new CharSequence[] { "list", "grid" });
		remotes.setDefaultValue("list");
		preferenceScreen.addPreference(remotes);

		// No key, so nothing is saved; a click only opens the quick-switch dialog.
		Preference quickSwitch = new Preference(this);
		quickSwitch.setTitle(StringIds.prefQuickSwitchTitle);
		quickSwitch.setSummary(StringIds.prefQuickSwitchSummary);
		quickSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				showQuickSwitchDialog();
				return true;
			}
		});
		preferenceScreen.addPreference(quickSwitch);

		Preference visibility = new Preference(this);
		visibility.setTitle(StringIds.prefVisibilityTitle);
		visibility.setSummary(StringIds.prefVisibilitySummary);
		visibility.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				showVisibilityDialog();
				return true;
			}
		});
		preferenceScreen.addPreference(visibility);
		
		Preference shortcuts = new Preference(this);
		shortcuts.setTitle(StringIds.prefShortcutsTitle);
		shortcuts.setSummary(StringIds.prefShortcutsSummary);
		shortcuts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				Intent shortcuts = new Intent(PreferencesActivity.this, ShortcutActivity.class);
				shortcuts.setFlags(0x24000000);
				
				startActivity(shortcuts);
				return true;
			}
		});
		preferenceScreen.addPreference(shortcuts);
		
		ListPreference orientation = new ListPreference(this);
		orientation.setKey("orientation");
		orientation.setTitle(StringIds.prefOrientationTitle);
		orientation.setSummary(StringIds.prefOrientationSummary);
		orientation.setDialogTitle(StringIds.prefOrientationDialogTitle);
		orientation.setEntries(ArrayIds.orientationEntries);
		orientation.setEntryValues(new CharSequence[] { "none", "landscape", "portrait" });
		orientation.setDefaultValue("none");
		orientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override @SuppressLint("SourceLockedOrientationActivity") public boolean onPreferenceChange(Preference preference, Object newValue) {
				// none clears any forced orientation; landscape forces landscape, and any other
				// value, which from these entries can only be portrait, forces portrait. The
				// change applies to this activity at once.
				if (((String) newValue).equals("none")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					setRequestedOrientation(((String) newValue).equals("landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				
				return true;
			}
		});
		preferenceScreen.addPreference(orientation);
		
		CheckBoxPreference haptic = new CheckBoxPreference(this);
		haptic.setKey("haptic");
		haptic.setTitle(StringIds.prefHapticTitle);
		haptic.setSummary(StringIds.prefHapticSummary);
		haptic.setDefaultValue(true);
		preferenceScreen.addPreference(haptic);
		
		CheckBoxPreference fullscreen = new CheckBoxPreference(this);
		fullscreen.setKey("fullscreen");
		fullscreen.setTitle(StringIds.prefFullscreenTitle);
		// The summary is chosen from the saved value when the screen is built, because the
		// listener below only updates it on later changes.
		fullscreen.setSummary(getPreferenceManager().getSharedPreferences().getBoolean("fullscreen", false)
				? StringIds.prefFullscreenEnabledSummary
				: StringIds.prefFullscreenSummary);
		fullscreen.setDefaultValue(false);
		fullscreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Mirrors the new value into the static MainActivity.fullscreen before it is
				// saved, then picks the matching summary.
				MainActivity.fullscreen = (Boolean) newValue;

				preference.setSummary(MainActivity.fullscreen
						? StringIds.prefFullscreenEnabledSummary
						: StringIds.prefFullscreenSummary);
				
				return true;
			}
		});
		preferenceScreen.addPreference(fullscreen);

		status = new PreferenceCategory(this);
		status.setTitle(StringIds.prefCategoryInput);
		preferenceScreen.addPreference(status);

		CheckBoxPreference volume = new CheckBoxPreference(this);
		volume.setKey("volume");
		volume.setTitle(StringIds.prefVolumeTitle);
		volume.setSummary(StringIds.prefVolumeSummary);
		volume.setDefaultValue(true);
		preferenceScreen.addPreference(volume);
		
		CheckBoxPreference keyboard = new CheckBoxPreference(this);
		keyboard.setKey("keyboard");
		keyboard.setTitle(StringIds.prefKeyboardTitle);
		keyboard.setSummary(StringIds.prefKeyboardSummary);
		keyboard.setDefaultValue(true);
		preferenceScreen.addPreference(keyboard);

		Preference advanced = new Preference(this);
		advanced.setTitle(StringIds.prefAdvancedTitle);
		advanced.setSummary(StringIds.prefAdvancedSummary);
		advanced.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				Intent advanced = new Intent(PreferencesActivity.this, AdvancedActivity.class);
				advanced.setFlags(0x24000000);
				
				startActivity(advanced);
				return true;
			}
		});
		preferenceScreen.addPreference(advanced);

		CheckBoxPreference events = new CheckBoxPreference(this);
		events.setKey("events");
		events.setTitle(StringIds.prefEventsTitle);
		events.setSummary(StringIds.prefEventsSummary);
		events.setDefaultValue(true);
		preferenceScreen.addPreference(events);
		
		CheckBoxPreference voice = new CheckBoxPreference(this);
		voice.setKey("voice");
		voice.setTitle(StringIds.prefVoiceTitle);
		voice.setSummary(StringIds.prefVoiceSummary);
		voice.setDefaultValue(true);
		preferenceScreen.addPreference(voice);
		
		CheckBoxPreference enableNfc = new CheckBoxPreference(this);
		enableNfc.setKey("enable_nfc");
		enableNfc.setTitle(StringIds.prefNfcTitle);
		enableNfc.setSummary(StringIds.prefNfcSummary);
		enableNfc.setDefaultValue(true);
		enableNfc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only switching NFC on records a page view; switching it off is not tracked.
				if ((Boolean)newValue) {
					Analytics.trackPageView("/Use/NFC");
				}

				return true;
			}
		});
		preferenceScreen.addPreference(enableNfc);
		
		status = new PreferenceCategory(this);
		status.setTitle(StringIds.prefCategoryNetwork);
		preferenceScreen.addPreference(status);
		
		CheckBoxPreference wifi = new CheckBoxPreference(this);
		wifi.setKey("wifi");
		wifi.setTitle(StringIds.prefWifiTitle);
		wifi.setSummary(StringIds.prefWifiSummary);
		wifi.setDefaultValue(false);
		preferenceScreen.addPreference(wifi);
		
		CheckBoxPreference wake = new CheckBoxPreference(this);
		wake.setKey("wake");
		wake.setTitle(StringIds.prefWakeTitle);
		wake.setSummary(StringIds.prefWakeSummary);
		wake.setDefaultValue(false);
		preferenceScreen.addPreference(wake);

		PreferenceCategory application = new PreferenceCategory(this);
		application.setTitle(StringIds.prefCategoryApplication);
		preferenceScreen.addPreference(application);
		
		CheckBoxPreference analytics = new CheckBoxPreference(this);
		analytics.setKey("analytics");
		analytics.setTitle(StringIds.prefAnalyticsTitle);
		analytics.setSummary(StringIds.prefAnalyticsSummary);
		analytics.setDefaultValue(true);
		preferenceScreen.addPreference(analytics);
		
		CheckBoxPreference dump = new CheckBoxPreference(this);
		dump.setKey("dump");
		dump.setTitle(StringIds.prefDumpTitle);
		dump.setDefaultValue(false);
		dump.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				return true;
			}
		});
		preferenceScreen.addPreference(dump);

		return preferenceScreen;
	}

	final boolean showQuickSwitchDialog() {
		// Uses the client stored by onBackendReady.
		ArrayList<Remote> remotes = backendClient.getRemotes();
		
		// With no remotes a toast replaces the dialog and false is returned; otherwise true is
		// returned once the dialog is shown.
		if (remotes == null || remotes.size() == 0) {
			showToast(StringIds.noRemotes, false);

			return false;
		}

		List<String> selected = AppSettings.getQuickSwitchIds(this);
		
		// Three parallel lists with one index per listed remote: name, id and checked state.
		final ArrayList<String> displayNames = new ArrayList<String>();
		final ArrayList<UUID> ids = new ArrayList<UUID>();
		final ArrayList<Boolean> isSelected = new ArrayList<Boolean>();
		
		for (Remote remote : remotes) {
			// Remotes that cannot be connected now, or whose Hidden flag is true, are left out; a
			// null Hidden counts as not hidden.
			if (!ConnectionHelper.isAvailable(this, remote) || (remote.Hidden != null && remote.Hidden == true)) {
				continue;
			}
			
			displayNames.add(remote.Name);
			ids.add(remote.ID);
			
			// Checked when the remote's id string is already among the saved quick-switch ids.
			isSelected.add(selected.contains(remote.ID.toString()));
		}
		
		CharSequence[] names = new CharSequence[displayNames.size()];
		displayNames.toArray(names);
		
		// The dialog needs a primitive array for its starting checks; later toggles are tracked in
		// isSelected, not in flags.
		boolean[] flags = new boolean[isSelected.size()];
		
		for (int i = 0; i < flags.length; i++) {
			flags[i] = isSelected.get(i);
		}
		
		new AlertDialog.Builder(this)
			.setTitle(StringIds.quickSwitchDialogTitle)
			.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// The saved list is replaced by the ids of checked entries. Example: three
					// listed remotes with only the second checked save just that remote's id.
					List<String> selected = new ArrayList<String>();
					
					for (int i = 0; i < ids.size(); i++) {
						if (isSelected.get(i)) {
							selected.add(ids.get(i).toString());
						}
					}
					
					AppSettings.setQuickSwitchIds(PreferencesActivity.this, selected, null);
				}
			})
			.setNegativeButton(StringIds.cancel, null)
			.setMultiChoiceItems(names, flags, new OnMultiChoiceClickListener() {
				@Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// which is the index in the shown list, matching the parallel lists built
					// above.
					isSelected.set(which, isChecked);
				}
			})
			.show();
		
		return true;
	}
	
	final boolean showVisibilityDialog() {
		ArrayList<Remote> remotes = backendClient.getRemotes();
		
		if (remotes == null || remotes.size() == 0) {
			showToast(StringIds.noRemotes, false);

			return false;
		}

		// Here a checked entry means visible, so each starting check is the inverse of membership
		// in the saved hidden ids.
		final List<String> hidden = AppSettings.getHiddenIds(this);
		
		final ArrayList<String> displayNames = new ArrayList<String>();
		final ArrayList<UUID> ids = new ArrayList<UUID>();
		final ArrayList<Boolean> isSelected = new ArrayList<Boolean>();
		
		for (Remote remote : remotes) {
			if (!ConnectionHelper.isAvailable(this, remote) || (remote.Hidden != null && remote.Hidden == true)) {
				continue;
			}
			
			displayNames.add(remote.Name);
			ids.add(remote.ID);

			isSelected.add(!hidden.contains(remote.ID.toString()));
		}
		
		CharSequence[] names = new CharSequence[displayNames.size()];
		displayNames.toArray(names);
		
		// Unlike the quick-switch dialog, flags itself holds the live checked state: the item
		// listener, Select all and OK all read or write this one array.
		final boolean[] flags = new boolean[isSelected.size()];
		
		for (int i = 0; i < flags.length; i++) {
			flags[i] = isSelected.get(i);
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(StringIds.visibilityDialogTitle);
		builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// The hidden list is rebuilt from scratch by adding each unchecked entry's id.
				// Example: with remotes A, B and C listed and only B unchecked, the saved list
				// becomes just B.
				hidden.clear();
					
				for (int i = 0; i < ids.size(); i++) {
					if (flags[i]) {
						continue;
					}
					
					hidden.add(ids.get(i).toString());
				}
		
				AppSettings.setHiddenIds(PreferencesActivity.this, hidden, null);
			}
		});
		
		builder.setNegativeButton(StringIds.cancel, null);
		builder.setNeutralButton(StringIds.selectAll, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// check every remote and show the dialog again
				for (int i = 0; i < flags.length; i++) {
					flags[i] = true;
				}
		
				// A button click dismisses the dialog, so the builder is shown again; the new
				// dialog reads the same flags array and opens with every entry checked.
				builder.show();
			}
		});
		builder.setMultiChoiceItems(names, flags, new OnMultiChoiceClickListener() {
			@Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				flags[which] = isChecked;
			}
		});
		
		builder.show();
		return true;
	}

	/**
	 * length true gives a long toast, false a short one.
	 */
	final void showToast(int text, boolean length) {
		Toast.makeText(this, text, length ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
