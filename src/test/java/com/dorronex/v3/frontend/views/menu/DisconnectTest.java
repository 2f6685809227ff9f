package com.dorronex.v3.frontend.views.menu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest
{
	static long sessions(PcServer server)
	{
		return server.output.stream().filter(line -> line.startsWith("session from")).count();
	}

	@Test
	public void disconnectKeepsTheSessionClosedUntilTheAppOpensAgain() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.await(() -> server.output.contains("authentication accepted"));

		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		StandIn.await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
		// The drawer's last item, below what the recycler lays out here; phones act once it closes.
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_disconnect, 0);
		StandIn.await(() -> { drawer.computeScroll(); return main.isFinishing() && server.output.contains("session closed"); });

		// A dropped session would be retried within a second or so.
		long end = System.currentTimeMillis() + 3000;
		StandIn.await(() -> System.currentTimeMillis() > end);
		assertEquals(1, sessions(server));

		Robolectric.buildActivity(MainActivity.class).setup();
		StandIn.await(() -> sessions(server) == 2);
		server.stop();
	}
}
