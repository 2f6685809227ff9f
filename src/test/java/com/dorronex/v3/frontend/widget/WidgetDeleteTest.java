package com.dorronex.v3.frontend.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cache.RemotesCache;

import com.dorronex.v3.R;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetDeleteTest
{
	@Test
	public void deletedWidgetLosesItsConfigAndLayout()
	{
		Context context = RuntimeEnvironment.getApplication();
		Purchases.setTestEntitlement("full", true);
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget_layout);
		shadowOf(Robolectric.buildActivity(WidgetConfigActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get())
			.clickMenuItem(R.id.action_save);
		String layoutKey = WidgetStore.getConfig(context, id).remoteId;
		assertNotNull(new RemotesCache(context).getLayout(layoutKey));

		// The host tells the provider that the widget was removed from the home screen.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(context, WidgetProvider.class))
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(WidgetStore.getConfig(context, id));
		assertNull(new RemotesCache(context).getLayout(layoutKey));
	}
}
