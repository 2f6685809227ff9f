package com.Calsanex.Remote2.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest
{
	@Test
	public void launcherShortcutOfTheChosenRemoteOpensThatRemote() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Purchases.setTestEntitlement("full", true);
		final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.await(() -> StandIn.find(home.getWindow().getDecorView(), "Media") != null);

		Activity picker = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter remotes = dialog.getListView().getAdapter();
		for (int i = 0; i < remotes.getCount(); i++)
			if (((Remote) remotes.getItem(i)).Name.equals("Media"))
				shadowOf(dialog).clickOnItem(i);

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent shortcut = shadowOf(picker).getResultIntent();
		assertEquals("Media", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		final Activity opened = Robolectric.buildActivity(MainActivity.class, (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
		StandIn.await(() -> StandIn.find(opened.getWindow().getDecorView(), "Play") != null);
		assertEquals("Media", ((MainActivity) opened).getSupportActionBar().getTitle().toString());
		server.stop();
	}
}
