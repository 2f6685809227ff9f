package com.dorronex.v3.frontend.views.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.frontend.views.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest
{
	@Test
	public void screenRemoteDrawsTheFrameTheServerSends() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Purchases.setTestEntitlement("full", true);

		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = main.getWindow().getDecorView();
		StandIn.await(() -> StandIn.find(root, "Screen") != null);
		View row = StandIn.find(root, "Screen");
		while (!(row.getParent() instanceof RecyclerView))
			row = (View) row.getParent();
		row.performClick();

		StandIn.await(() -> server.output.contains("action remote=Unified.Screen name=update target=null extras=[x=0, y=0, w=0, h=0, update=false, monitor=0]"));
		final View screen = main.findViewById(R.id.panel_screen);
		final Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The stand-in's screen is a gradient whose blue is 0x80 everywhere.
		StandIn.await(() -> {
			screen.draw(new Canvas(shot));
			return Color.blue(shot.getPixel(10, 10)) == 0x80;
		});
		server.stop();
	}

	@Test
	public void framesKeepComingWhenAReplyIsQuickAndABadFrameIsSkipped() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RemoteScreenView screen = new RemoteScreenView(activity);
		activity.setContentView(screen);
		final int[] requests = { 0 };
		screen.setListener((x, y, width, height, quick, monitor) -> requests[0]++);

		// A reply within 10 ms of the request it answers: the next request still goes out.
		Control back = new Control();
		back.ID = "back";
		back.X = 0;
		back.Y = 0;
		back.W = 100;
		back.H = 100;
		Layout layout = new Layout();
		layout.Controls = new ControlList();
		layout.Controls.add(back);
		screen.resetThrottle();
		screen.applyLayout(layout);
		StandIn.await(() -> requests[0] == 2);

		// Bytes that decode to no picture are passed over.
		back.Image = new byte[] { 1, 2, 3 };
		screen.applyLayout(layout);
		StandIn.await(() -> requests[0] == 3);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
