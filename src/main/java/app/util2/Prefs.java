/*
 * Reads and writes app settings in the default SharedPreferences for the given context, with one
 * key per accessor and each getter's default used when the key is absent. Writes go through apply,
 * so the in-memory value changes at once while the disk write happens in the background. Several
 * flags are one-shot: the consume methods return true while a key is unset or true, then store
 * false, and resetOnboardingFlags turns most of them back on. Lists are stored as single strings
 * joined by newlines or semicolons, and host entries go through ConnectionInfo's parse and
 * serialize methods.
 */
package app.util2;

import app.util.AppUtil;

import app.session.ConnectionInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Set;

public abstract class Prefs {

	/**
	 * Null, so getDefaultIrDevice returns null rather than an empty string when no device has been
	 * saved.
	 */
	public static final String DEFAULT_IR_DEVICE = null;

	/**
	 * Null, so getIdentity returns null until setIdentity stores a value.
	 */
	public static final String DEFAULT_IDENTITY = null;
 
	/**
	 * Every accessor goes through here, so all keys live in the app's default preferences file,
	 * and this class keeps no reference of its own.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns a boxed Boolean built from a primitive read with default false, so the result is
	 * never null.
	 */
	public static Boolean isTrialing(Context context) {
		return getPrefs(context).getBoolean("trialing", false);
	}

	public static Boolean getTrialEnded(Context context) {
		return getPrefs(context).getBoolean("trial_ended", false);
	}

	/**
	 * Zero when no trial end has been stored.
	 */
	public static long getTrialEnd(Context context) {
		return getPrefs(context).getLong("trial_end", 0);
	}
	
	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException instead
	 * of clearing the key.
	 */
	public static void setTrialEnded(Context context, Boolean trial_ended) {
		getPrefs(context).edit().putBoolean("trial_ended", trial_ended).apply();
	}
	
	/**
	 * Falls back to "all_remotes" when the key is unset.
	 */
	public static String getRemotesList(Context context) {
		return getPrefs(context).getString("remotes_list", "all_remotes");
	}
	
	/**
	 * Defaults to true, so errors count as enabled until setErrors stores false.
	 */
	public static boolean isErrors(Context context) {
		return getPrefs(context).getBoolean("errors", true);
	}
	
	public static void setErrors(Context context, boolean value) {
		getPrefs(context).edit().putBoolean("errors", value).apply();
	}
	
	/**
	 * Defaults to true when never set, as do the analytics, auto-update, keyboard, volume, voice
	 * and wear toggles that follow.
	 */
	public static boolean isEvents(Context context) {
		return getPrefs(context).getBoolean("events", true);
	}

	public static boolean isAnalytics(Context context) {
		return getPrefs(context).getBoolean("analytics", true);
	}

	public static boolean isAutoUpdateServers(Context context) {
		return getPrefs(context).getBoolean("auto_update_servers", true);
	}

	public static boolean isKeyboard(Context context) {
		return getPrefs(context).getBoolean("keyboard", true);
	}

	public static boolean isVolume(Context context) {
		return getPrefs(context).getBoolean("volume", true);
	}

	public static boolean isVoice(Context context) {
		return getPrefs(context).getBoolean("voice", true);
	}

	public static boolean isWear(Context context) {
		return getPrefs(context).getBoolean("wear", true);
	}

	/**
	 * Defaults to false, unlike the neighbouring wear and haptic toggles.
	 */
	public static boolean isWifi(Context context) {
		return getPrefs(context).getBoolean("wifi", false);
	}

	public static boolean isHaptic(Context context) {
		return getPrefs(context).getBoolean("haptic", true);
	}
	
	/**
	 * Wake, keep_alive and fullscreen all default to false when unset.
	 */
	public static boolean isWake(Context context) {
		return getPrefs(context).getBoolean("wake", false);
	}

	public static boolean isKeepAlive(Context context) {
		return getPrefs(context).getBoolean("keep_alive", false);
	}

	public static boolean isFullscreen(Context context) {
		return getPrefs(context).getBoolean("fullscreen", false);
	}

	/**
	 * Pinch zoom and NFC both default to enabled.
	 */
	public static boolean isPinchZoomEnabled(Context context) {
		return getPrefs(context).getBoolean("enable_pinch_zoom", true);
	}

	public static boolean isNfcEnabled(Context context) {
		return getPrefs(context).getBoolean("enable_nfc", true);
	}

	/**
	 * False until markPromoShown stores true; resetOnboardingFlags does not touch this key.
	 */
	public static boolean isPromo(Context context) {
		return getPrefs(context).getBoolean("promo", false);
	}

	public static void markPromoShown(Context context) {
		getPrefs(context).edit().putBoolean("promo", true).apply();
	}

	/**
	 * Defaults to 5; setMouseSensitivity stores any int without clamping, so callers own the valid
	 * range.
	 */
	public static int getMouseSensitivity(Context context) {
		return getPrefs(context).getInt("mouse_sensitivity_int", 5);
	}

	public static void setMouseSensitivity(Context context, int sensitivity) {
		getPrefs(context).edit().putInt("mouse_sensitivity_int", sensitivity)
				.apply();
	}

	/**
	 * Uses a key separate from pointer sensitivity, also defaults to 5, and has no range check on
	 * write.
	 */
	public static int getMouseScrollSensitivity(Context context) {
		return getPrefs(context).getInt("mouse_scroll_sensitivity_int", 5);
	}

	public static void setMouseScrollSensitivity(Context context, int ss) {
		getPrefs(context).edit().putInt("mouse_scroll_sensitivity_int", ss)
				.apply();
	}

	/**
	 * Stored under "mouse_delay2" and read back as 0 when unset.
	 */
	public static int getMouseDelay(Context context) {
		return getPrefs(context).getInt("mouse_delay2", 0);
	}

	public static void setMouseDelay(Context context, int mouseDelay) {
		getPrefs(context).edit().putInt("mouse_delay2", mouseDelay).apply();
	}

	public static boolean isMouseFast(Context context) {
		return getPrefs(context).getBoolean("mouse_fast", true);
	}

	/**
	 * False until markRateAsked runs, so the pair records a one-time prompt.
	 */
	public static boolean hasAskedRate(Context context) {
		return getPrefs(context).getBoolean("rate_has_asked", false);
	}

	public static void markRateAsked(Context context) {
		getPrefs(context).edit().putBoolean("rate_has_asked", true).apply();
	}

	public static boolean isMouseDoubleDrag(Context context) {
		return getPrefs(context).getBoolean("mouse_double_drag", false);
	}

	public static boolean isMouseMultitouch(Context context) {
		return getPrefs(context).getBoolean("mouse_multitouch", true);
	}

	public static boolean isMouseSwitch(Context context) {
		return getPrefs(context).getBoolean("mouse_switch", false);
	}

	public static boolean isMouseDisableSwipe(Context context) {
		return getPrefs(context).getBoolean("mouse_disable_swipe", true);
	}

	public static boolean isInvertScroll(Context context) {
		return getPrefs(context).getBoolean("invert_scroll", false);
	}

	public static boolean isTabletShowMenu(Context context) {
		return getPrefs(context).getBoolean("tablet_show_menu", true);
	}

	/**
	 * A value of 0 means no first launch has been recorded; setNewFirstLaunch stores whatever long
	 * the caller passes.
	 */
	public static long getNewFirstLaunch(Context context) {
		return getPrefs(context).getLong("new_first_launch", 0);
	}

	public static void setNewFirstLaunch(Context context, long time) {
		getPrefs(context).edit().putLong("new_first_launch", time).apply();
	}

	/**
	 * Starts from 0; incrementing is up to the caller, which reads the count here and writes it
	 * back through setNewLaunchCount.
	 */
	public static long getNewLaunchCount(Context context) {
		return getPrefs(context).getLong("new_launch_count", 0);
	}

	public static void setNewLaunchCount(Context context, long launchCount) {
		getPrefs(context).edit().putLong("new_launch_count", launchCount)
				.apply();
	}

	/**
	 * Defaults to false, the opposite of the separate "welcome" key below, and
	 * resetOnboardingFlags leaves it unchanged.
	 */
	public static boolean isNewWelcome(Context context) {
		return getPrefs(context).getBoolean("new_welcome", false);
	}

	public static void setNewWelcome(Context context, boolean bolean) {
		getPrefs(context).edit().putBoolean("new_welcome", bolean).apply();
	}

	/**
	 * True until markWelcomeDone stores false; resetOnboardingFlags sets it to true again.
	 */
	public static boolean isWelcome(Context context) {
		return getPrefs(context).getBoolean("welcome", true);
	}

	/**
	 * Follows the same one-shot pattern as consumeFlag, on a fixed key: an unset key reads true,
	 * is rewritten to false and true is returned, and every later call returns false.
	 * resetOnboardingFlags does not restore this key.
	 */
	public static boolean consumeConvertedWidgets(Context context) {
		boolean converted = getPrefs(context).getBoolean("has_converted_widgets", true);
		if (converted)
			getPrefs(context).edit().putBoolean("has_converted_widgets", false).apply();
		return converted;
	}
	
	// returns the flag (true when unset) and clears it after the first read
	public static boolean consumeFlag(Context context, String flag) {
		boolean converted = getPrefs(context).getBoolean(flag, true);
		// The write happens only on the true path, so a flag that is already false is returned
		// without an edit.
		if (converted)
			getPrefs(context).edit().putBoolean(flag, false).apply();
		return converted;
	}
	
	/**
	 * Stores false under "eula"; resetOnboardingFlags is what sets it back to true.
	 */
	public static void clearEula(Context context) {
		getPrefs(context).edit().putBoolean("eula", false).apply();
	}
	
	/**
	 * True on the first call while the key is unset or after resetOnboardingFlags, then false
	 * until the next reset.
	 */
	public static boolean consumeNavigateCoach(Context context) {
		return consumeFlag(context, "coach_navigate");
	}
	
	public static boolean consumeQuickSwitchCoach(Context context) {
		return consumeFlag(context, "coach_quickswitch");
	}
	
	/**
	 * Writes seven onboarding keys to true in one editor so they are applied together, which makes
	 * the consume methods and isWelcome report true again; new_welcome and has_converted_widgets
	 * are not among them.
	 */
	public static void resetOnboardingFlags(Context context) {
		getPrefs(context)
		.edit()
		.putBoolean("once_full_info_2", true)
		.putBoolean("welcome", true)
		.putBoolean("update_62", true)
		.putBoolean("update_33000", true)
		.putBoolean("eula", true)
		.putBoolean("coach_navigate", true)
		.putBoolean("coach_quickswitch", true)
		.apply();
	}
	
	public static void markWelcomeDone(Context context) {
		getPrefs(context).edit().putBoolean("welcome", false).apply();
	}

	/**
	 * Clears update_33000, which resetOnboardingFlags sets back to true.
	 */
	public static void markUpdate33000Done(Context context) {
		getPrefs(context).edit().putBoolean("update_33000", false).apply();
	}
	
	/**
	 * Walks every stored key and sets those starting with "hash_" to 0 instead of removing them,
	 * so getHash afterwards returns 0 just as it does for a token never stored. All writes go
	 * through one editor and one apply.
	 */
	public static void resetHashes(Context context) {
		SharedPreferences prefs = getPrefs(context);
		Set<String> keys = prefs.getAll().keySet();
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys) {
			if (key.startsWith("hash_"))
				editor.putInt(key, 0); 
		}
		editor.apply();
	}

	/**
	 * The key is the "hash_" prefix plus the token, so token "abc" reads "hash_abc", and an unset
	 * key gives 0.
	 */
	public static int getHash(Context context, String token) {
		return getPrefs(context).getInt("hash_" + token, 0);
	}

	/**
	 * Holds the raw serialized host list, which is an empty string when unset; getHostList passes
	 * it straight to ConnectionInfo.parseList.
	 */
	public static String getHostsString(Context context) {
		return getPrefs(context).getString("hosts", "");
	}
	
	public static List getHostList(Context context) {
		return ConnectionInfo.parseList(getHostsString(context));
	}

	/**
	 * Parses the single stored host string, which is empty when no host has been saved.
	 */
	public static ConnectionInfo getHostEntry(Context context) {
		return ConnectionInfo.parse(getHostString(context));
	}
	
	public static String getHostString(Context context) {
		return getPrefs(context).getString("host", "");
	}
	
	public static long getLastInhouse(Context context) {
		return getPrefs(context).getLong("last_inhouse", 0);
	}

	public static void setLastInhouse(Context context, long lastInhouse) {
		getPrefs(context).edit().putLong("last_inhouse", lastInhouse).apply();
	}

	/**
	 * Writes under the same "hash_" plus token key that getHash reads and resetHashes zeroes.
	 */
	public static void setHash(Context context, String token, int hash) {
		getPrefs(context).edit().putInt("hash_" + token, hash).apply();
	}

	/**
	 * Stores the list as one string through ConnectionInfo.serializeList, the format that
	 * getHostList parses back.
	 */
	public static void setHosts(Context context, List hosts) {
		getPrefs(context).edit()
				.putString("hosts", ConnectionInfo.serializeList(hosts)).apply();
	}

	/**
	 * Counterpart of getHostEntry: the entry is serialized into the "host" key.
	 */
	public static void setHost(Context context, ConnectionInfo host) {
		getPrefs(context).edit()
				.putString("host", ConnectionInfo.serialize(host)).apply();
	}

	public static String getIdentity(Context context) {
		return getPrefs(context).getString("identity", DEFAULT_IDENTITY);
	}

	public static void setIdentity(Context context, String identity) {
		getPrefs(context).edit().putString("identity", identity).apply();
	}

	/**
	 * Entries are newline-separated. On an unset key's empty string, String.split yields one empty
	 * element, and split drops trailing empty strings, so a stored a, newline, b, newline reads
	 * back as [a, b].
	 */
	@SuppressWarnings("unchecked")
	public static List getSelectedRemotes(Context context) {
		return AppUtil.toList(getPrefs(context).getString("selected_remotes", "").split("\n"));
	}

	@SuppressWarnings("unchecked")
	public static List getRecentRemotes(Context context) {
		// Recent remotes use semicolons, matching setRecentRemotes, so a name containing a
		// semicolon comes back split into two entries.
		return AppUtil.toList(getPrefs(context).getString("recent_remotes", "").split(";"));
	}

	@SuppressWarnings("unchecked")
	public static List getRecentActions(Context context) {
		return AppUtil.toList(getPrefs(context).getString("recent_actions", "").split("\n"));
	}

	@SuppressWarnings("unchecked")
	public static List getSwitchRemotes(Context context) {
		// Reads the "switch" key, splitting it on semicolons.
		return AppUtil.toList(getPrefs(context).getString("switch", "").split(";"));
	}

	@SuppressWarnings("unchecked")
	public static List getMostUsedRemotes(Context context) {
		return AppUtil.toList(getPrefs(context).getString("mostused_remotes", "").split("\n"));
	}

	/**
	 * Elements are converted to strings and joined with newlines, the separator getMostUsedRemotes
	 * splits on, so the two must stay in step.
	 */
	public static void setMostUsedRemotes(Context context, List remotes) {
		getPrefs(context).edit()
				.putString("mostused_remotes", AppUtil.join(AppUtil.toStringList(remotes), "\n"))
				.apply();
	}

	/**
	 * Joined with semicolons to match getRecentRemotes.
	 */
	public static void setRecentRemotes(Context context, List remotes) {
		getPrefs(context).edit()
				.putString("recent_remotes", AppUtil.join(AppUtil.toStringList(remotes), ";"))
				.apply();
	}

	public static void setRecentActions(Context context, List actions) {
		getPrefs(context).edit()
				.putString("recent_actions", AppUtil.join(AppUtil.toStringList(actions), "\n"))
				.apply();
	}

	/**
	 * Joined with newlines to match getSelectedRemotes.
	 */
	public static void setSelectedRemotes(Context context, List remotes) {
		getPrefs(context).edit()
				.putString("selected_remotes", AppUtil.join(AppUtil.toStringList(remotes), "\n"))
				.apply();
	}
	
	public static String getEmail(Context context) {
		return getPrefs(context).getString("email", "");
	}

	/**
	 * Defaults to "list".
	 */
	public static String getRemotes(Context context) {
		return getPrefs(context).getString("remotes", "list");
	}

	public static void setRemotes(Context context, String remotes) {
		getPrefs(context).edit().putString("remotes", remotes).apply();
	}

	/**
	 * Defaults to "none" when no orientation has been chosen.
	 */
	public static String getOrientation(Context context) {
		return getPrefs(context).getString("orientation", "none");
	}

	public static void setOrientation(Context context, String orientation) {
		getPrefs(context).edit().putString("orientation", orientation).apply();
	}

	/**
	 * False until markBluetoothPrompted runs; the notification and telephony pairs below follow
	 * the same one-way pattern, and nothing here resets them.
	 */
	public static boolean isPromptBluetooth(Context context) {
		return getPrefs(context).getBoolean("prompt_bluetooth", false);
	}

	public static void markBluetoothPrompted(Context context) {
		getPrefs(context).edit().putBoolean("prompt_bluetooth", true).apply();
	}

	public static boolean isPromptNotifications(Context context) {
		return getPrefs(context).getBoolean("prompt_notifications", false);
	}

	public static void markNotificationsPrompted(Context context) {
		getPrefs(context).edit().putBoolean("prompt_notifications", true).apply();
	}

	public static boolean isPromptTelephony(Context context) {
		return getPrefs(context).getBoolean("prompt_telephony", false);
	}

	public static void markTelephonyPrompted(Context context) {
		getPrefs(context).edit().putBoolean("prompt_telephony", true).apply();
	}

	public static void setDefaultIrDevice(Context context, String value) {
		getPrefs(context).edit().putString("default_ir_device", value).apply();
	}
	
	/**
	 * Null when no device has been stored, so callers must check before use.
	 */
	public static String getDefaultIrDevice(Context context) {
		return getPrefs(context).getString("default_ir_device", DEFAULT_IR_DEVICE);
	}

	/**
	 * An unset key gives an empty string, which is not valid JSON, so callers must handle it
	 * before parsing.
	 */
	public static String getWidgetsJson(Context context) {
		return getPrefs(context).getString("widgets_json", "");
	}
	
	public static void setWidgetsJson(Context context, String value) {
		getPrefs(context).edit().putString("widgets_json", value).apply();
	}

	/**
	 * Has the same empty-string default as getWidgetsJson.
	 */
	public static String getQuickActionsJson(Context context) {
		return getPrefs(context).getString("quick_actions_json", "");
	}
	
	public static void setQuickActionsJson(Context context, String value) {
		getPrefs(context).edit().putString("quick_actions_json", value).apply();
	}

	/**
	 * Defaults to "light".
	 */
	public static String getTheme(Context context) {
		return getPrefs(context).getString("theme", "light");
	}
	
	
}
