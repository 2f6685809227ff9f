package com.dorronex.v3.frontend.tasker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.dorronex.v3.frontend.views.URIActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskerEventTest
{
	private static final String PASS_THROUGH = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";

	/**
	 * The host's QUERY_CONDITION, sent ordered as the host does; the result code the plug-in set.
	 */
	private static int query(Context context, Bundle passThrough)
	{
		Intent query = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
				.setPackage(context.getPackageName())
				.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", new Bundle())
				.putExtra(PASS_THROUGH, passThrough);
		int[] result = {0};
		context.sendOrderedBroadcast(query, null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				result[0] = getResultCode();
			}
		}, null, 0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void conditionQueryAfterATaskerActionAnswersSatisfied() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Purchases.setTestEntitlement("full", true);
		Robolectric.buildActivity(URIActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ur://device/tasker?event=lights"))).setup();

		Intent request = shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> "com.twofortyfouram.locale.intent.action.REQUEST_QUERY".equals(intent.getAction()))
				.findFirst().get();
		assertEquals(EventPlugin.class.getName(), request.getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));
		assertEquals(16, query(app, request.getBundleExtra(PASS_THROUGH)));
		assertEquals(18, query(app, null));
	}
}
