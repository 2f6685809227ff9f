package com.dorronex.v3.frontend.quickactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.session.BackendService;

import com.dorronex.v3.R;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest
{
	@Test
	public void savedQuickActionsPostTheNotificationWhoseButtonsSendTheirActions() throws Exception
	{
		PcServer server = StandIn.start(true);
		Application app = RuntimeEnvironment.getApplication();
		StandIn.saveServer(app, 9512, "secret");
		Purchases.setTestEntitlement("full", true);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

		Activity screen = Robolectric.buildActivity(QuickActionsConfigActivity.class).setup().get();
		ViewGroup preview = screen.findViewById(R.id.notification_frame);
		assertEquals(3, ((ViewGroup) preview.findViewById(R.id.backgroundView)).getChildCount());
		shadowOf(screen).clickMenuItem(R.id.save_button);
		// As for a user whose app has been connected: the session knows the server's remotes.
		StandIn.await(() -> BackendService.getInstance(app).getPacketHandler().findRemote("Unified.Media") != null);

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		ViewGroup buttons = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.backgroundView);
		String[] actions = {"play_pause", "volume_up", "volume_down"};
		for (int i = 0; i < actions.length; i++)
		{
			buttons.getChildAt(i).findViewById(R.id.button_icon).performClick();
			String sent = " name=" + actions[i] + " target=Unified.Media extras=[]";
			StandIn.await(() -> server.output.stream().anyMatch(line -> line.endsWith(sent)));
		}
		server.stop();
	}
}
