/*
 * Keeps an in-memory history of log lines, each also written to Android's error log under TAG, so
 * the latest line or the whole history can be read back as newline-terminated text. Every logging
 * entry point ends in log, which creates the shared static list lazily.
 */
package app.util2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class AppLog {
	
	public static final String TAG = "a";

	private static ArrayList history;

	public static void logResource(Context context, int resource) {
		log(context, context.getString(resource));
	}
	
	public static void log(Context context, String data) {
		if (history == null)
			history = new ArrayList();
		// keep only the most recent entries
		if (history.size() > 100)
			history.remove(0);
		// Null data is skipped only after the trim has run. The list tops out at 101 entries,
		// because at 101 the oldest entry is dropped before the new one is added.
		if (data != null) {
			history.add(data);
			Log.e(TAG, data);
		}
	}
	
	public static String lastLine() {
		if (history == null || history.size() <= 0)
			return "<Unknown>";
		
		return (String) history.get(history.size() - 1);
	}

	public static String dump() {
		String value = "";
		if (history != null) {
			for (int i = 0; i < history.size(); ++i) {
				value += (String) history.get(i);
				value += '\n';
			}
		}
		return value;
	}
	
	/**
	 * The stack trace goes to Logcat only when the exception has a message.
	 */
	public static void logException(Context context, String data, Exception e) {
		if (e != null && e.getMessage() != null) {
			logMessage(context, data, e.getMessage());
			Log.e(TAG, data, e);
		} else {
			logMessage(context, data, "<Null Exception>");
		}
	}
	
	public static void logMessage(Context context, String data, String message) {
		if (data == null || message == null)
			return;
		log(context, data + ": " + message);
	}
}
