package com.dorronex.v3.frontend.views.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import app.session.BackendService;
import app.session.RemoteSession;

import com.dorronex.v3.frontend.views.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PcServer;
import testutil.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A remote whose layout scrolls its panels and asks for input in dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlsTest
{
	static final String REMOTE = "{'ID': 'Test.Controls', 'Name': 'Controls', 'Layout': {'Default': {'Type': 20, 'Children': ["
			+ "{'Type': 20, 'ID': 'wide', 'Scroll': 2, 'Children': [{'Type': 3, 'Text': 'Wide'}]},"
			+ "{'Type': 20, 'ID': 'odd', 'Scroll': 7, 'Visibility': 0, 'Children': [{'Type': 3, 'Text': 'Odd'}]},"
			+ "{'Type': 11, 'Title': 'Say', 'OnClick': {'Name': 'say', 'Target': 'Test.Controls'}},"
			+ "{'Type': 10, 'Title': 'Pick', 'OnItem': {'Name': 'pick', 'Target': 'Test.Controls'}, 'Children': [{'Type': 6, 'Text': 'One'}]}]}}}";

	static AlertDialog dialog(String title)
	{
		return (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> dialog instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle()))
				.findFirst().get();
	}

	static long sent(PcServer server, String name)
	{
		return server.output.stream().filter(line -> line.startsWith("action") && line.contains(" name=" + name + " ")).count();
	}

	@Test
	public void scrolledPanelsKeepTheirContentAndEachDialogSendsItsActionOnce() throws Exception
	{
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/sample.json")), StandardCharsets.UTF_8));
		json.getJSONArray("remotes").put(new JSONObject(REMOTE));
		File data = File.createTempFile("standin", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		PcServer server = new PcServer(data, StandIn.ADDRESS, 9512);
		server.start();
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Purchases.setTestEntitlement("full", true);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		View root = main.getWindow().getDecorView();
		RemoteSession session = BackendService.getInstance(main).getPacketHandler();
		StandIn.await(() -> session.findRemote("Test.Controls") != null);
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("remote", "Test.Controls"));
		StandIn.await(() -> StandIn.find(root, "Wide") != null && StandIn.find(root, "Odd") != null);

		// Scroll code 2 scrolls sideways.
		View wide = StandIn.find(root, "Wide");
		while (!(wide instanceof HorizontalScrollView) && wide.getParent() instanceof View)
			wide = (View) wide.getParent();
		assertTrue(wide instanceof HorizontalScrollView);

		// The input dialog's text and the list dialog's item each go out in one action.
		AlertDialog say = dialog("Say");
		((EditText) ((ViewGroup) shadowOf(say).getView()).getChildAt(0)).setText("hi");
		say.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog pick = dialog("Pick");
		shadowOf(pick).clickOnItem(0);
		StandIn.await(() -> sent(server, "say") > 0 && sent(server, "pick") > 0);
		long settled = System.currentTimeMillis() + 1000;
		StandIn.await(() -> System.currentTimeMillis() > settled);
		assertEquals(1, sent(server, "say"));
		assertEquals(1, sent(server, "pick"));
		server.stop();
	}
}
