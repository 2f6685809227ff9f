package com.dorronex.v3.frontend.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import app.accounts.Accounts;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest
{
	PcServer server;

	@After
	public void stop() throws Exception
	{
		server.stop();
	}

	@Test
	public void firstLaunchRunsTheWizardWhichFindsTheStandInAndLandsOnHome() throws Exception
	{
		server = StandIn.start(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent welcome = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(main.isFinishing());

		final Activity wizard = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		StandIn.await(() -> StandIn.texts(wizard.getWindow().getDecorView()).contains(wizard.getString(R.string.auto_login_found)));
		assertTrue(StandIn.texts(wizard.getWindow().getDecorView()).contains("Stand-in PC"));
		assertEquals("Stand-in PC", Accounts.getCurrent(wizard).name);

		wizard.findViewById(R.id.actionButton).performClick();
		Intent home = shadowOf(wizard).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		final Activity next = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		StandIn.await(() -> StandIn.texts(next.getWindow().getDecorView()).contains("Media"));
		assertTrue(StandIn.texts(next.getWindow().getDecorView()).contains("Power"));
	}
}
