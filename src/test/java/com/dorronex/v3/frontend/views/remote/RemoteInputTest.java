package com.dorronex.v3.frontend.views.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteInputTest
{
	@Test
	public void touchpadSendsMovesAndClicksAndTheKeyboardSendsText() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Purchases.setTestEntitlement("full", true);

		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = main.getWindow().getDecorView();
		StandIn.await(() -> StandIn.find(root, "Power") != null);
		View row = StandIn.find(root, "Power");
		while (!(row.getParent() instanceof RecyclerView))
			row = (View) row.getParent();
		row.performClick();
		StandIn.await(() -> StandIn.find(root, "Lock") != null);

		main.findViewById(R.id.menu_mouse).performClick();
		StandIn.await(() -> main.findViewById(R.id.panel_mouse).isShown());
		View touchpad = main.findViewById(R.id.panel_mouse);
		StandIn.touch(touchpad, 100, 100, 140, 130, 180, 160, 180, 160);
		StandIn.await(() -> server.output.stream().anyMatch(line -> line.contains("name=MoveBy target=Core.Input")));
		StandIn.touch(touchpad, 120, 120, 120, 120);
		StandIn.await(() -> server.output.stream().anyMatch(line -> line.contains("name=Click target=Core.Input extras=[Button=Left]")));

		// A long press holds the button for a drag, and lifting the finger lets it go.
		long down = SystemClock.uptimeMillis();
		touchpad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 120, 120, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		StandIn.await(() -> server.output.stream().anyMatch(line -> line.contains("name=MouseDown target=Core.Input extras=[Button=Left]")));
		touchpad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 120, 120, 0));
		StandIn.await(() -> server.output.stream().anyMatch(line -> line.contains("name=MouseUp target=Core.Input extras=[Button=Left]")));

		main.findViewById(R.id.menu_keyboard).performClick();
		StandIn.await(() -> main.findViewById(R.id.input_text).isShown());
		// A held key repeats as one event with a count and no characters.
		main.findViewById(R.id.input_text).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3));
		main.findViewById(R.id.input_text).dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "hello", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
		StandIn.await(() -> server.output.stream().anyMatch(line -> line.contains("name=Text target=Core.Input extras=[Text=hello]")));
		server.stop();
	}
}
