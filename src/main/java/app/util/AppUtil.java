package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.widget.Toast;

import app.session.ConnectionInfo;
import app.util2.AppLog;
import app.util2.Prefs;

import com.dorronex.v3.backend.data.Extras;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Small helpers shared by the session, the screens and the controls.
 */
public abstract class AppUtil
{
	/**
	 * A new random identity for this device, sent as the Source of every packet.
	 */
	public static String generateIdentity(Context context)
	{
		return UUID.randomUUID().toString();
	}

	public static String join(String[] parts, String separator)
	{
		return String.join(separator, parts);
	}

	public static String[] copy(List parts)
	{
		return toStringList(parts);
	}

	public static String[] toStringList(List items)
	{
		String[] result = new String[items.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = String.valueOf(items.get(i));
		return result;
	}

	/**
	 * A mutable list of the non-empty parts, so an unset preference gives an empty list.
	 */
	public static List toList(String[] parts)
	{
		ArrayList<String> result = new ArrayList<String>();
		for (String part : parts)
			if (part != null && part.length() > 0)
				result.add(part);
		return result;
	}

	public static String[] toArray(List items)
	{
		return toStringList(items);
	}

	/**
	 * Switches the app's components that receive NFC tags carrying "ur:" links on or off.
	 */
	public static void setNfcEnabled(Context context, boolean enabled)
	{
		android.content.pm.PackageManager pm = context.getPackageManager();
		android.content.Intent intent = new android.content.Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED, android.net.Uri.parse("ur://"));
		intent.setPackage(context.getPackageName());
		for (android.content.pm.ResolveInfo info : pm.queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DISABLED_COMPONENTS))
			pm.setComponentEnabledSetting(new android.content.ComponentName(context, info.activityInfo.name),
					enabled ? android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED : android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					android.content.pm.PackageManager.DONT_KILL_APP);
	}

	public static void showToast(Context context, String text, boolean longDuration)
	{
		Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId, boolean longDuration)
	{
		showToast(context, context.getString(resId), longDuration);
	}

	public static void showMessage(Context context, String message)
	{
		showMessage(context, message, false);
	}

	/**
	 * A dialog on an activity, a toast on any other context; the flag also logs the message.
	 */
	public static void showMessage(Context context, String message, boolean log)
	{
		if (log)
			AppLog.log(context, message);
		if (context instanceof android.app.Activity)
			new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		else
			showToast(context, message, true);
	}

	public static void showMessageRes(Context context, int resId, boolean log)
	{
		showMessage(context, context.getString(resId), log);
	}

	public static void vibrate(Context context)
	{
		if (!Prefs.isHaptic(context))
			return;
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(30);
	}

	public static void onUriHandled(Context context)
	{
		AppLog.log(context, "URI handled.");
	}

	/**
	 * Wakes the server whose MAC address is the "server" extra, through its saved address too.
	 */
	public static void wakeOnLan(Context context, Extras extras)
	{
		String mac = extras.getStr("server");
		ConnectionInfo info = new ConnectionInfo("", "", "tcp", "", mac, "");
		for (ConnectionInfo host : (List<ConnectionInfo>) Prefs.getHostList(context))
			if (host.port.equalsIgnoreCase(mac))
				info = host;
		if (!WakeOnLan.isValidMac(info.port))
		{
			showMessage(context, "Invalid MAC address.");
			return;
		}
		WakeOnLan.sendWakeOnLan(info);
	}

	public static boolean isPaidVersion(Context context)
	{
		return features.Features.isPro(context);
	}

	public static String getStorePackage(Context context)
	{
		return context.getPackageName();
	}

	/**
	 * Offers the app's store link to another app.
	 */
	public static void share(android.app.Activity activity)
	{
		android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getStorePackage(activity));
		activity.startActivity(android.content.Intent.createChooser(send, null));
	}

	/**
	 * Named layout colours: index 0 is the see-through scheme and index 1 the default grey one.
	 * Values are for the light and the dark theme; the button text on them is white.
	 */
	public static ThemeEntry[] themeColors = new ThemeEntry[] {
		new ThemeEntry("transparent", "#00000000", "#00000000"),
		new ThemeEntry("grey", "#757575", "#424242"),
		new ThemeEntry("black", "#212121", "#000000"),
		new ThemeEntry("red", "#d32f2f", "#b71c1c"),
		new ThemeEntry("pink", "#c2185b", "#880e4f"),
		new ThemeEntry("purple", "#7b1fa2", "#4a148c"),
		new ThemeEntry("indigo", "#303f9f", "#1a237e"),
		new ThemeEntry("blue", "#1976d2", "#0d47a1"),
		new ThemeEntry("teal", "#00796b", "#004d40"),
		new ThemeEntry("green", "#388e3c", "#1b5e20"),
		new ThemeEntry("orange", "#e65100", "#bf360c"),
		new ThemeEntry("brown", "#5d4037", "#3e2723"),
	};

	public static int dpToPx(Context context, float dp)
	{
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void copyToClipboard(Context context, String text)
	{
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null)
			clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
	}

	/**
	 * Accepts "#RRGGBB", "#AARRGGBB", six hex digits without '#', "transparent" and the colour
	 * names android.graphics.Color knows.
	 */
	public static int parseColor(String color)
	{
		if (color.equalsIgnoreCase("transparent"))
			return android.graphics.Color.TRANSPARENT;
		if (color.matches("[0-9a-fA-F]{6}"))
			color = "#" + color;
		return android.graphics.Color.parseColor(color);
	}

	/**
	 * Control.Visibility holds the View constants: 4 invisible, 8 gone, anything else visible.
	 */
	public static int toVisibility(Byte visibility)
	{
		if (visibility == android.view.View.INVISIBLE)
			return android.view.View.INVISIBLE;
		if (visibility == android.view.View.GONE)
			return android.view.View.GONE;
		return android.view.View.VISIBLE;
	}

	/**
	 * Same as vibrate: a short buzz when the haptic preference is on.
	 */
	public static void performHaptic(Context context)
	{
		vibrate(context);
	}

	/**
	 * Control.TextAlign holds a Gravity value; one with no vertical part is centred vertically.
	 */
	public static int getGravity(Byte textAlign)
	{
		int gravity = textAlign;
		if ((gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == 0)
			gravity |= android.view.Gravity.CENTER_VERTICAL;
		return gravity;
	}

	public static int alignGravity(Byte textAlign)
	{
		return getGravity(textAlign);
	}

	public static int textGravity(Byte textAlign)
	{
		return getGravity(textAlign);
	}
}
