package com.dorronex.v3.frontend.views.remote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotFoundTest
{
	@Test
	public void remoteTheServerDoesNotHaveShowsNotFound() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Purchases.setTestEntitlement("full", true);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final Activity main = controller.get();
		StandIn.await(() -> StandIn.find(main.getWindow().getDecorView(), "Media") != null);
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("remote", "Calsanex.Missing"));
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(main.getString(R.string.remote_not_found), message.getText().toString());
		server.stop();
	}
}
