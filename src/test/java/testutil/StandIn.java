package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.session.ConnectionInfo;
import app.util2.Prefs;

import org.json.JSONObject;

import standin.PcServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stand-in PC server on the test loopback address, and waiting for the app under Robolectric.
 */
public class StandIn
{
	public static final String ADDRESS = System.getProperty("remote.lan.address");

	/**
	 * Starts the stand-in with the sample data; without a password when password is false.
	 */
	public static PcServer start(boolean password) throws Exception
	{
		File data = new File("stubs/server/sample.json");
		if (!password)
		{
			JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
			json.remove("password");
			data = File.createTempFile("standin", ".json");
			data.deleteOnExit();
			Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		}
		PcServer server = new PcServer(data, ADDRESS, 9512);
		server.start();
		return server;
	}

	/**
	 * Saves the stand-in (or a port where nothing listens) as the chosen server, as the welcome
	 * wizard does, so the app starts on home.
	 */
	public static void saveServer(Context context, int port, String password)
	{
		ConnectionInfo host = new ConnectionInfo("Stand-in PC", "", "tcp", ADDRESS + ":" + port + "," + port, password, "");
		Prefs.setHosts(context, Collections.singletonList(host));
		Prefs.setHost(context, host);
		Prefs.markWelcomeDone(context);
	}

	/**
	 * Runs the main looper (its clock too) while the network threads work, until the condition.
	 */
	public static void await(Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * The shown view whose text is the given one, or null.
	 */
	public static TextView find(View view, String text)
	{
		if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * A finger's path over the view: down at the first point, moves, up at the last.
	 */
	public static void touch(View view, float... xy)
	{
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30L * i, action, xy[i], xy[i + 1], 0));
		}
	}

	/**
	 * The texts that the view tree shows.
	 */
	public static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
