package com.dorronex.v3.frontend.views.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.URIActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.StandIn;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private static Activity open(Class<? extends Activity> screen)
	{
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the settings row whose title is the given text. */
	private static void tap(Activity screen, String title)
	{
		View row = StandIn.find(screen.getWindow().getDecorView(), title);
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void integrationAndMouseRowsAreForPaidUsers() throws Exception
	{
		Purchases.setTestEntitlement("full", false);
		Activity free = open(PreferencesActivity.class);
		List<String> rows = StandIn.texts(free.getWindow().getDecorView());
		assertTrue(rows.contains(free.getString(R.string.pref_row_general)));
		assertFalse(rows.contains(free.getString(R.string.pref_row_integration)));
		assertFalse(rows.contains(free.getString(R.string.pref_row_mouse)));

		Purchases.setTestEntitlement("full", true);
		Activity paid = open(PreferencesActivity.class);
		rows = StandIn.texts(paid.getWindow().getDecorView());
		assertTrue(rows.contains(paid.getString(R.string.pref_row_integration)));
		assertTrue(rows.contains(paid.getString(R.string.pref_row_mouse)));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void orientationAndFullscreenReachAnOpenedScreen() throws Exception
	{
		Activity general = open(GeneralPreferencesActivity.class);
		tap(general, general.getString(R.string.preferences_title_orientation));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Each change recreates the settings screen.
		general = open(GeneralPreferencesActivity.class);
		tap(general, general.getString(R.string.preferences_title_fullscreen));

		Activity screen = open(PreferencesActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void nfcOffDisablesTheNfcEntryAndLeavesLinks() throws Exception
	{
		Activity integration = open(IntegrationPreferencesActivity.class);
		PackageManager pm = integration.getPackageManager();
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("ur://pref")).setPackage(integration.getPackageName());
		assertEquals(1, pm.queryIntentActivities(tag, 0).size());

		tap(integration, integration.getString(R.string.pref_nfc_title));
		assertTrue(pm.queryIntentActivities(tag, 0).isEmpty());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
				new ComponentName(integration, "com.dorronex.v3.frontend.views.URINfcActivity")));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ur://pref")).setPackage(integration.getPackageName());
		assertEquals(URIActivity.class.getName(), pm.resolveActivity(link, 0).activityInfo.name);
	}
}
