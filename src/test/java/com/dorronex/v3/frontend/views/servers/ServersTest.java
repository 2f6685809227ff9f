package com.dorronex.v3.frontend.views.servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.session.BackendService;
import app.session.ConnectionInfo;
import app.util2.Prefs;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PcServer;
import testutil.StandIn;

import java.util.Collections;

/**
 * The servers screen beside a running home screen, whose drawer header names the current server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServersTest
{
	static void tapRow(View root, String text)
	{
		View row = StandIn.find(root, text);
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		row.performClick();
	}

	static int checkedRadios(View view)
	{
		int count = view instanceof RadioButton && view.getVisibility() == View.VISIBLE && ((RadioButton) view).isChecked() ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += checkedRadios(((ViewGroup) view).getChildAt(i));
		return count;
	}

	@Test
	public void addingSelectingAndDeletingServersMovesTheCurrentOneAndTheHeader() throws Exception
	{
		PcServer server = StandIn.start(false);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		ConnectionInfo dead = new ConnectionInfo("Dead PC", "", "tcp", StandIn.ADDRESS + ":9599,9599", "", "");
		Prefs.setHosts(context, Collections.singletonList(dead));
		Prefs.setHost(context, dead);
		Prefs.markWelcomeDone(context);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView header = main.findViewById(R.id.title);
		Activity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
		View list = servers.getWindow().getDecorView();

		// Added from the scan list: saved, current, named in the header, and the session follows.
		StandIn.await(() -> StandIn.find(list, "Stand-in PC") != null);
		tapRow(list, "Stand-in PC");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> "Stand-in PC".equals(header.getText().toString()) && BackendService.getInstance(context).isConnected());
		assertEquals(2, Prefs.getHostList(context).size());

		// Selected from the saved list.
		StandIn.await(() -> StandIn.find(list, "Dead PC") != null);
		tapRow(list, "Dead PC");
		StandIn.await(() -> "Dead PC".equals(header.getText().toString()));
		assertEquals(dead, Prefs.getHostEntry(context));
		// Rows bound again show only the chosen server checked.
		View rows = StandIn.find(list, "Dead PC");
		while (!(rows instanceof ListView))
			rows = (View) rows.getParent();
		int checked = 0;
		for (int i = 0; i < ((ListView) rows).getCount(); i++)
			checked += checkedRadios(((ListView) rows).getAdapter().getView(i, null, (ListView) rows));
		assertEquals(1, checked);

		// Deleting the current server makes the next one current.
		shadowOf(servers).clickMenuItem(R.id.item_delete);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		StandIn.await(() -> "Stand-in PC".equals(header.getText().toString()) && BackendService.getInstance(context).isConnected());
		assertEquals("Stand-in PC", Prefs.getHostEntry(context).name);
		server.stop();
	}
}
