/*
 * Static helpers that show alert dialogs, open the store listing and start activities. The
 * fancy-mode and error-mode dialogs each keep a static instance and a shown flag. A show call sets
 * the flag and builds the dialog when no instance is held, the OK button dismisses the dialog and
 * drops the instance, and the dismiss call clears both. Because the OK button leaves the flag set,
 * a later show call does nothing until the matching dismiss call runs. Every other dialog is built
 * fresh on each call and not kept.
 */
package app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.util2.AppLog;
import app.util2.Prefs;

import com.Calsanex.Remote.R;
import com.dorronex.v3.frontend.views.SubscriptionActivity;

public abstract class DialogHelper {
	
	/**
	 * These fields are static, so one flag and one instance per kind are shared by every caller
	 * and activity.
	 */
	private static boolean errorModeDialogShown;
	private static boolean fancyModeDialogShown;
	private static AlertDialog fancyModeDialog;
	private static AlertDialog errorModeDialog;
	
	/**
	 * Works whether or not a dialog exists: the flag is always reset, and dismiss is tried only
	 * while the dialog is showing, with any exception ignored.
	 */
	public static void dismissFancyModeDialog() {
		fancyModeDialogShown = false;
		Dialog dialog = fancyModeDialog;
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					fancyModeDialog.dismiss();
				} catch (Exception handled) {
				}
			}
			// The instance is dropped even if dismiss threw, so the next show call builds a new
			// one.
			fancyModeDialog = null;
		}
	}
	
	public static void dismissErrorModeDialog() {
		errorModeDialogShown = false;
		Dialog dialog = errorModeDialog;
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					errorModeDialog.dismiss();
				} catch (Exception handled) {
				}
			}
			errorModeDialog = null;
		}
	}
	
	public static void showFancyModeDialog(Activity activity) {
		// Returns at once while the flag is set, so repeated calls show at most one dialog until
		// dismissFancyModeDialog resets it.
		if (fancyModeDialogShown) {
			return;
		}
		fancyModeDialogShown = true;
		if (fancyModeDialog == null) {
			// setCancelable(false) leaves the OK button or dismissFancyModeDialog as the ways to
			// close it.
			fancyModeDialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_fancy_mode_title).setCancelable(false).setMessage(R.string.dialog_fancy_mode_message).setNeutralButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The handler works on the static field rather than its dialog argument, and
					// it leaves fancyModeDialogShown set.
					Dialog current = fancyModeDialog;
					if (current != null && current.isShowing()) {
						try {
							fancyModeDialog.dismiss();
						} catch (Exception handled) {
						}
					}
					fancyModeDialog = null;
				}
			}).show();
		}
	}
	
	public static void showErrorModeDialog(Activity activity) {
		if (errorModeDialogShown) {
			return;
		}
		// When Prefs.isErrors is false nothing is shown and the flag stays unset, so a later call
		// can still show the dialog.
		if (!Prefs.isErrors(activity)) {
			return;
		}
		errorModeDialogShown = true;
		if (errorModeDialog == null) {
			errorModeDialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_error_mode_title).setCancelable(false).setMessage(R.string.dialog_error_mode_message).setNeutralButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Dialog current = errorModeDialog;
					if (current != null && current.isShowing()) {
						try {
							errorModeDialog.dismiss();
						} catch (Exception handled) {
						}
					}
					errorModeDialog = null;
				}
			}).show();
		}
	}
	
	public static void showErrorDialog(Activity activity) {
		// The error text goes through AppLog before the dialog appears. OK has no listener, so it
		// only closes the dialog.
		AppLog.log(activity, activity.getString(R.string.format_cmd_error));
		new AlertDialog.Builder(activity).setTitle(R.string.format_cmd_title).setMessage(R.string.format_cmd_message).setNeutralButton(R.string.generic_ok, null).show();
	}
	
	public static void showWarningDialog(Activity activity) {
		AppLog.log(activity, activity.getString(R.string.format_warning));
		new AlertDialog.Builder(activity).setTitle(R.string.menu_warning).setMessage(R.string.warning_message).setNeutralButton(R.string.generic_ok, null).show();
	}
	
	public static void showRateDialog(final Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		// Only these three package names, compared ignoring case, get the prompt. Any other
		// package returns before tracking or showing anything.
		if (!packageName.equalsIgnoreCase("com.Calsanex.Remote") && !packageName.equalsIgnoreCase("com.Calsanex.RemotePaid") && !packageName.equalsIgnoreCase("com.Calsanex.RemoteIR")) {
			return;
		}
		Analytics.track(context, AnalyticsEvent.RATE_ASK);
		new AlertDialog.Builder(context).setMessage(R.string.rate_message).setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packageName = context.getApplicationContext().getPackageName();
				// Opens the store listing for the current package with a VIEW intent. If no
				// activity can handle the URL, startActivity throws and the dismiss and RATE_YES
				// tracking below do not run.
				context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				dialog.dismiss();
				Analytics.track(context, AnalyticsEvent.RATE_YES);
			}
		}).setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(context, R.string.rate_thanks, Toast.LENGTH_LONG).show();
				Analytics.track(context, AnalyticsEvent.RATE_NO);
			}
		}).show();
	}
	
	/**
	 * Uses the same VIEW intent as the rate dialog, but for any package name the caller gives.
	 */
	public static void openStorePage(Context context, String packageName) {
		context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
	}
	
	public static void showMessageDialog(Context context, String data) {
		String string = context.getString(R.string.android_client_welcome);
		// Non-empty data goes above the welcome text with a blank line between them. Null or empty
		// data shows the welcome text alone.
		if (data != null && data.length() > 0) {
			string = data + "\n\n" + string;
		}
		new AlertDialog.Builder(context).setTitle(R.string.welcome_title).setMessage(string).setCancelable(false).setPositiveButton(R.string.generic_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * finishActivity decides whether OK also finishes the activity right after closing the dialog.
	 */
	public static void showExitDialog(final Activity activity, final boolean finishActivity) {
		new AlertDialog.Builder(activity).setTitle(R.string.disconnect_popup_title).setMessage(R.string.disconnect_popup_message).setNeutralButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finishActivity) {
					activity.finish();
				}
			}
		}).show();
	}
	
	public static void startSubscriptionActivity(Context context) {
		context.startActivity(new Intent(context, SubscriptionActivity.class));
	}
}
