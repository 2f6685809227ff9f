package com.dorronex.v3.frontend.views.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.session.BackendService;
import app.session.RemoteSession;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;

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
public class RemoteLockedTest
{
	@Test
	public void unpaidLockedRemoteShowsNoControlsAfterItsLayoutArrives() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");

		// Unpaid, the remote extra (as the launcher shortcut sends it) once the session has the list.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		RemoteSession session = BackendService.getInstance(main).getPacketHandler();
		StandIn.await(() -> session.findRemote("Calsanex.Media") != null);
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("remote", "Calsanex.Media"));
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog locked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.remote_locked), ((TextView) locked.findViewById(android.R.id.message)).getText().toString());
		locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		StandIn.await(() -> session.getLayout("Calsanex.Media") != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(StandIn.find(main.getWindow().getDecorView(), "Play"));
		assertFalse(server.output.stream().anyMatch(line -> line.startsWith("action")));
		server.stop();
	}
}
