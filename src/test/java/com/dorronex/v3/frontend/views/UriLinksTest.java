package com.dorronex.v3.frontend.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorronex.v3.frontend.views.preferences.PreferencesActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.StandIn;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UriLinksTest
{
	private static void follow(String link)
	{
		Robolectric.buildActivity(URIActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
	}

	@Test
	public void prefLinkOpensSettings() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		StandIn.saveServer(app, 9512, "secret");
		Purchases.setTestEntitlement("full", true);

		follow("ur://pref");
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(PreferencesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wakeOnLanLinkChecksTheMacBeforeSending() throws Exception
	{
		Purchases.setTestEntitlement("full", true);
		try (DatagramSocket lan = new DatagramSocket(9, InetAddress.getByName(StandIn.ADDRESS)))
		{
			lan.setSoTimeout(5000);
			// A bad MAC, or none at all (a link without parameters).
			for (String link : new String[] {"ur://device/wol?mac=nonsense", "ur://device/wol"})
			{
				ShadowAlertDialog.reset();
				ShadowToast.reset();
				follow(link);
				// AppUtil.showMessage: a dialog when the session's context is a screen, else a toast.
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Invalid MAC address.", dialog != null
						? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : ShadowToast.getTextOfLatestToast());
			}

			// The first packet to arrive is the valid MAC's: the links above sent nothing.
			follow("ur://device/wol?mac=02-00-00-00-00-0A");
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			lan.receive(packet);
			assertEquals(102, packet.getLength());
			assertArrayEquals(new byte[] {2, 0, 0, 0, 0, 10}, Arrays.copyOfRange(packet.getData(), 96, 102));
		}
	}
}
