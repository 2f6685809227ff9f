package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.session.ConnectionInfo;
import app.util2.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

/**
 * Starts the app under Robolectric (README "Start"): launches the manifest's launcher activity,
 * lets it settle, saves a PNG of its window under target/screens/ and prints the texts it and its
 * open dialogs show.
 * Optional properties: start.server ("ip:port1,port2" of a PC server, saved as the chosen server,
 * as the welcome wizard would), start.password, start.remote (a remote to open, as its launcher
 * shortcut does after the first run), start.tap (the texts or descriptions of controls to tap in
 * turn, split by ";"; "<back>" presses Back), start.seconds (settling time, default 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart
{
	private final Deque<Activity> behind = new ArrayDeque<Activity>();
	private Bitmap frame;

	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String server = System.getProperty("start.server");
		if (server != null)
		{
			ConnectionInfo host = new ConnectionInfo("PC", "", "tcp", server, System.getProperty("start.password", ""), "");
			Prefs.setHosts(context, Collections.singletonList(host));
			Prefs.setHost(context, host);
			Prefs.markWelcomeDone(context);
		}

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = settle(Robolectric.buildActivity(launcher, launch).setup().get());
		if (System.getProperty("start.remote") != null)
		{
			// The launcher shortcut's intent, once this first run has the server's remotes.
			behind.push(activity);
			activity = settle(Robolectric.buildActivity(launcher, new Intent(launch).putExtra("remote", System.getProperty("start.remote"))).setup().get());
		}

		for (String tap : System.getProperty("start.tap", "").split(";"))
		{
			if (tap.isEmpty())
				continue;
			if (tap.equals("<back>"))
			{
				activity.onBackPressed();
				System.out.println("Pressed Back on " + activity.getClass().getSimpleName());
				if (activity.isFinishing() && !behind.isEmpty())
					activity = behind.pop();
			}
			else
			{
				View target = find(activity.getWindow().getDecorView(), tap);
				// A menu row's text sits inside the row that takes the tap.
				while (target != null && !target.isClickable() && target.getParent() instanceof View)
					target = (View) target.getParent();
				System.out.println(target == null ? "No control shows " + tap : "Tapped " + tap + ": " + target.performClick());
			}
			activity = settle(activity);
		}

		File dir = new File("target/screens");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + activity.getClass().getName() + " saved to " + png);
		System.out.println("Title: " + activity.getTitle());
		printTexts(root);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
			{
				System.out.println("Dialog:");
				printTexts(dialog.getWindow().getDecorView());
			}
	}

	/**
	 * Runs the main looper and its clock for the settling time, drawing a frame each step (which
	 * runs animations such as the drawer's slide), following activities that the shown one starts.
	 */
	private Activity settle(Activity activity) throws Exception
	{
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View root = activity.getWindow().getDecorView();
			if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
				frame = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(frame));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
			{
				if (!activity.isFinishing())
					behind.push(activity);
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			Thread.sleep(50);
		}
		return activity;
	}

	private static View find(View view, String text)
	{
		if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()) || text.contentEquals(String.valueOf(view.getContentDescription()))) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void printTexts(View view)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
