package theme;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util2.Prefs;

import com.dorronex.v3.R;

/**
 * Device-class and orientation questions the screens ask before laying themselves out.
 */
public abstract class ActivityTheme
{
	/**
	 * Tablets are devices whose smallest side is at least 600 dp.
	 */
	public static boolean isTablet(Context context)
	{
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * True when the device's natural (rotation 0) orientation is landscape, as on most tablets.
	 */
	public static boolean prefersLandscape(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();
		int orientation = context.getResources().getConfiguration().orientation;

		boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
		return upright ? orientation == Configuration.ORIENTATION_LANDSCAPE
				: orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Before super.onCreate: with the "dark" theme preference the dark colours go over the
	 * activity's own theme, which keeps its action bar setting. The orientation preference
	 * ("natural" is the device's own) and the fullscreen preference apply to the window.
	 */
	public static void applyTheme(Activity activity)
	{
		if (Prefs.getTheme(activity).equalsIgnoreCase("dark"))
			activity.getTheme().applyStyle(R.style.ThemeOverlay_AppCompat_Dark, true);
		String orientation = Prefs.getOrientation(activity);
		if (orientation.equals("natural"))
			orientation = prefersLandscape(activity) ? "landscape" : "portrait";
		if (orientation.equals("landscape"))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (orientation.equals("portrait"))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (Prefs.isFullscreen(activity))
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * After setContentView: the window background takes the theme's background colour.
	 */
	public static void applyDecor(Activity activity)
	{
		TypedValue value = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
			activity.getWindow().setBackgroundDrawable(new ColorDrawable(value.data));
	}

	/**
	 * At the end of onCreate: the action bar shows the up button, which the screens handle as
	 * android.R.id.home.
	 */
	public static void applyPostCreate(Activity activity)
	{
		if (!(activity instanceof AppCompatActivity))
			return;
		ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
		if (bar != null)
		{
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
		}
	}
}
