package com.dorronex.v3.frontend.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.Layout;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import serialization.BinarySerializer;
import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	/**
	 * The visible view in the widget (a host view outside any window) whose text is the given one.
	 */
	static TextView shows(View view, String text)
	{
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				TextView found = shows(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void newWidgetIsConfiguredDrawnAndItsButtonSendsItsAction() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		PcServer server = StandIn.start(true);
		StandIn.saveServer(context, 9512, "secret");
		Purchases.setTestEntitlement("full", true);

		// The launcher adds the widget, which the provider draws without a config, then opens the
		// configure screen that the manifest names for it.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
		assertNotNull(shows(shadowOf(manager).getViewFor(id), context.getString(R.string.invalid_layout)));
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.getPackageName());
		ActivityInfo screenInfo = context.getPackageManager().resolveActivity(configure, 0).activityInfo;
		configure.setComponent(new ComponentName(screenInfo.packageName, screenInfo.name)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity screen = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
		View root = screen.getWindow().getDecorView();
		StandIn.await(() -> StandIn.find(root, "New widget (ID: " + id + ")") != null);

		// Import pastes a shared widget of one button, then Save.
		Layout shared = new Layout();
		shared.Default = new Control();
		shared.Default.Type = 3;
		shared.Default.Text = "Play";
		shared.Default.OnTap = new Action("ur://intent/remote:Calsanex.Media/action:play_pause");
		screen.findViewById(R.id.import_layout).performClick();
		AlertDialog paste = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(paste).getView()).getChildAt(0)).setText(Base64.encodeToString(BinarySerializer.toBytes(shared), Base64.NO_WRAP));
		paste.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> StandIn.find(root, "Play") != null);
		shadowOf(screen).clickMenuItem(R.id.action_save);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// The registered provider draws the stored config on the next update, as after a restart.
		View saved = shadowOf(manager).getViewFor(id);
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, WidgetProvider.class))
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		StandIn.await(() -> shadowOf(manager).getViewFor(id) != saved);

		shows(shadowOf(manager).getViewFor(id), "Play").performClick();
		StandIn.await(() -> server.output.contains("action remote=null name=play_pause target=Calsanex.Media extras=[]"));
		server.stop();
	}

	@Test
	public void importedXmlDefinitionGivesItsButton() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Purchases.setTestEntitlement("full", true);
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget_layout);
		Activity screen = Robolectric.buildActivity(WidgetConfigActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

		screen.findViewById(R.id.import_layout).performClick();
		AlertDialog paste = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(paste).getView()).getChildAt(0))
			.setText("<widget><row><button><text>Lamp on</text><uri>ur://remote/Desk lights/lamp_on</uri></button></row></widget>");
		paste.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> StandIn.find(screen.getWindow().getDecorView(), "Lamp on") != null);
		shadowOf(screen).clickMenuItem(R.id.action_save);

		Control button = WidgetStore.getConfig(context, id).layout.Default.Children.get(0).Children.get(0);
		assertEquals("Lamp on", button.Text);
		assertEquals("ur://remote/Desk lights/lamp_on", button.OnTap.URI);

		// A second widget that copies the first one's layout starts editable too.
		int second = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget_layout);
		Activity copy = Robolectric.buildActivity(WidgetConfigActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second)).setup().get();
		((Spinner) copy.findViewById(R.id.widget_spinner)).setSelection(1);
		StandIn.await(() -> StandIn.find(copy.getWindow().getDecorView(), "Lamp on") != null);
		shadowOf(copy).clickMenuItem(R.id.action_save);
		assertTrue(WidgetStore.getConfig(context, second).editable);
	}
}
