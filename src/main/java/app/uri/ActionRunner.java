/*
 * Runs named UI actions on the device: wake-on-LAN, soft keyboard, vibration, toasts, IR sends,
 * server selection, broadcasts, app, activity and URI launches, and remote screens. execute
 * matches the action name case-insensitively against a fixed set and reads arguments from Extras,
 * either by key or by position; an unmatched name does nothing. The keyboard, mouse and switch
 * actions all lead into showRemote. showRemote turns a remote id into an activity intent for
 * startIntent, where alwaysShow decides the launch flags.
 */
package app.uri;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.accounts.Accounts;
import ir.ConnectionManager;
import app.session.ConnectionInfo;
import app.util.AppUtil;
import app.util2.Prefs;
import app.utils.IntentFactory;

import com.dorronex.v3.backend.data.Extras;
import com.dorronex.v3.frontend.tasker.EventPlugin;

import java.util.List;

public abstract class ActionRunner
{
	/**
	 * uiAction must not be null, since every branch calls equalsIgnoreCase on it, and only "wol"
	 * is also accepted without the leading "@". The plugin-event, broadcast, app, activity and URI
	 * branches catch their own failures and show a long toast naming the argument; the other
	 * branches let exceptions propagate.
	 */
	public static void execute(Context context, String uiAction, Extras extras, boolean alwaysShow)
	{
		// An action without parameters reads as one with empty extras.
		if (extras == null)
			extras = new Extras();

		if (uiAction.equalsIgnoreCase("wol")
				|| uiAction.equalsIgnoreCase("@wol")
				|| uiAction.equalsIgnoreCase("@wake on lan")
				)
		{
			AppUtil.wakeOnLan(context, extras);
		}
		else if (uiAction.equalsIgnoreCase("@keyboard"))
		{
			showKeyboard(context, alwaysShow);
		}
		else if (uiAction.equalsIgnoreCase("@mouse"))
		{
			showMouse(context, alwaysShow);
		}
		else if (uiAction.equalsIgnoreCase("@switch"))
		{
			showRemote(context, extras.getStr("id"), alwaysShow);
		}
		else if (uiAction.equalsIgnoreCase("@vibrate"))
		{
			AppUtil.vibrate(context);
		}
		else if (uiAction.equalsIgnoreCase("@toast"))
		{
			AppUtil.showToast(context, extras.getStr("text"), false);
		}
		else if (uiAction.equalsIgnoreCase("@irsend")
			    || uiAction.equalsIgnoreCase("@ir"))
		{
			ConnectionManager.getInstance(context).sendIr(extras.getStr(0), extras.getStr(1));
		}
		else if (uiAction.equalsIgnoreCase("@server"))
		{
			// The first positional extra names the server; an unknown name shows a message and
			// leaves the current selection as it is.
			ConnectionInfo account = Accounts.find(context, extras.getStr(0));
			if (account != null)
			{
				Accounts.select(context, account);
			}
			else
			{
				AppUtil.showMessage(context, "Could not find server: " +  extras.getStr(0));
			}
		}
		else if (uiAction.equalsIgnoreCase("@tasker"))
		{
			// Nothing is sent without a first extra; otherwise it becomes the event string in the
			// plugin bundle, broadcast as a query request naming EventPlugin.
			if (extras.getStr(0) != null)
			{
				try
				{
					Intent intent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
						.putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", EventPlugin.class.getName());
					com.dorronex.v3.frontend.tasker.TaskerBridge.Event.prepare(intent);
					Bundle data = new Bundle();
					data.putString("com.ui.extra.EVENT.STRING", extras.getStr(0));
					com.dorronex.v3.frontend.tasker.TaskerBridge.Event.putData(intent, data);
					context.sendBroadcast(intent);
				}
				catch (Exception e)
				{
					Toast.makeText(context, "Could not run Tasker task:" + extras.getStr(0), Toast.LENGTH_LONG).show();
				}
			}

		}
		else if (uiAction.equalsIgnoreCase("@broadcast"))
		{
			if (extras.getStr(0) != null)
			{
				try
				{
					// The first extra is read as an intent URI. Clearing the selector, and the
					// component when it points into this app's own package, leaves the broadcast
					// to be matched by its other fields rather than sent straight to a component
					// of this app.
					Intent intent = Intent.parseUri(extras.getStr(0), 0);
					intent.setSelector(null);
					if (intent.getComponent() != null && context.getPackageName().equals(intent.getComponent().getPackageName()))
						intent.setComponent(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.sendBroadcast(intent);
				}
				catch (Exception e)
				{
					Toast.makeText(context, "Could not send broadcast:" + extras.getStr(0), Toast.LENGTH_LONG).show();
				}
			}

		}
		else if (uiAction.equalsIgnoreCase("@openapp"))
		{
			if (extras.getStr(0) != null)
			{
				try
				{
					// getLaunchIntentForPackage yields null for an unknown package or one without
					// a launcher activity, and then nothing happens and no toast is shown.
					Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(extras.getStr(0));
					if (LaunchIntent != null)
					{
						LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						context.startActivity(LaunchIntent);
					}
				}
				catch (Exception e)
				{
					Toast.makeText(context, "Could not open:" + extras.getStr(0), Toast.LENGTH_LONG).show();
				}
			}

		}
		else if (uiAction.equalsIgnoreCase("@activity"))
		{
			if (extras.getStr(0) != null)
			{
				try
				{
					Intent intent = new Intent(extras.getStr(0));

					final PackageManager packageManager = context.getPackageManager();
					// The first extra is used as an intent action, and the activity starts only if
					// at least one activity resolves it; otherwise a toast says so.
					List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,0);
					boolean isIntentSafe = activities.size() > 0;

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (isIntentSafe)
					{
						context.startActivity(intent);
					}
					else
					{
						Toast.makeText(context, "Could not start activty", Toast.LENGTH_LONG).show();
					}

				}
				catch (Exception e)
				{
					Toast.makeText(context, "Could not open activity:" + extras.getStr(0), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (uiAction.equalsIgnoreCase("@uri")
				|| uiAction.equalsIgnoreCase("@url"))
		{
			if (extras.getStr(0) != null)
			{
				try
				{
					// The first extra is parsed as a URI and opened with a view intent; if no app
					// handles it, the start throws and the toast reports it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getStr(0)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				catch (Exception e)
				{
					Toast.makeText(context, "Could not open uri/url:" + extras.getStr(0), Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	public static void showKeyboard(Context context, boolean alwaysShow)
	{
		// With the keyboard preference set, the system soft keyboard is toggled and alwaysShow is
		// ignored; otherwise the fixed keyboard remote is opened.
		if (Prefs.isKeyboard(context))
		{
			InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imeManager != null)
			{
				imeManager.toggleSoftInput(0, 0);
			}
		}
		else
		{
			showRemote(context, "Calsanex.Keyboard", alwaysShow);
		}
	}

	public static void showMouse(Context context, boolean alwaysShow)
	{
		// Both ids land in the same branch of showRemote, which checks the multitouch preference
		// again, so the id chosen here does not change which screen opens.
		if (!Prefs.isMouseMultitouch(context))
		{
			showRemote(context, "Calsanex.Basic Input", alwaysShow);
		}
		else
		{
			showRemote(context, "Calsanex.Basic Input Multitouch", alwaysShow);
		}
	}

	public static void showRemoteQuiet(Context context, String id)
	{
		showRemote(context, id, false);
	}

	public static void showRemote(Context context, String id, boolean alwaysShow)
	{
		if (id == null)
			return;

		// Either basic-input id leads to the same two choices, and only the multitouch preference
		// decides between them; every other id goes to the generic remote intent.
		if (id.equalsIgnoreCase("Calsanex.Basic Input")
			|| id.equalsIgnoreCase("Calsanex.Basic Input Multitouch")
				)
		{
			if (Prefs.isMouseMultitouch(context))
			{
				startIntent(context, IntentFactory.basicInputRemoteIntent(context), alwaysShow);
			}
			else
			{
				startIntent(context, IntentFactory.basicInputIntent(context), alwaysShow);
			}
		}
		else
		{
			startIntent(context, IntentFactory.remoteIntent(context, id), alwaysShow);
		}
	}

	private static void startIntent(Context context, Intent intent, boolean alwaysShow)
	{
		// setFlags replaces any flags the factory put on the intent. CLEAR_TOP finishes the
		// activities above an existing instance of the target instead of stacking a new copy on
		// top.
		if (alwaysShow)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		context.startActivity(intent);
	}
}
