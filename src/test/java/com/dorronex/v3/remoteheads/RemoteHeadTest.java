package com.dorronex.v3.remoteheads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteHeadTest
{
	@Test
	public void floatShowsTheHeadForARemoteWithoutAnIcon() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Purchases.setTestEntitlement("full", true);
		ShadowSettings.setCanDrawOverlays(true);

		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = main.getWindow().getDecorView();
		StandIn.await(() -> StandIn.find(root, "Power") != null);
		View row = StandIn.find(root, "Power");
		while (!(row.getParent() instanceof RecyclerView))
			row = (View) row.getParent();
		row.performClick();
		StandIn.await(() -> StandIn.find(root, "Lock") != null);

		shadowOf(main).clickMenuItem(R.id.menu_head);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		RemoteHeadService head = Robolectric.buildService(RemoteHeadService.class, start).create().startCommand(0, 1).get();
		ShadowWindowManagerImpl windows = Shadow.extract(head.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(windows.getViews().stream().anyMatch(view -> view.getBackground() instanceof LayerDrawable));
		server.stop();
	}
}
