/*
 * Holds the Wi-Fi lock and screen wake lock that Prefs enables for an activity. acquireLocks takes
 * each lock whose preference is on, and releaseLocks releases and forgets whichever are held.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import app.util2.Prefs;

public class WakeLockHolder {
	
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;
	private Activity activity;
	
	public WakeLockHolder(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Each call creates new lock objects. A second call without releaseLocks overwrites the
	 * fields, so releaseLocks then releases only the newest locks.
	 */
	public void acquireLocks() {
		if (Prefs.isWifi(activity)) {
			wifiLock = ((WifiManager) activity.getApplicationContext().getSystemService(Activity.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Unified Remote");
			wifiLock.acquire();
		}
		if (Prefs.isWake(activity)) {
			wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Unified Remote");
			wakeLock.acquire();
		}
	}
	
	public void releaseLocks() {
		// The null checks let this run when a preference was off or acquireLocks never ran.
		// Nulling the fields makes a repeated call do nothing.
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
