package com.dorronex.v3.frontend.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import testutil.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest
{
	@Test
	public void laterLaunchShowsTheSavedServersRemotes() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");

		final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.await(() -> StandIn.texts(home.getWindow().getDecorView()).contains("Media"));
		List<String> texts = StandIn.texts(home.getWindow().getDecorView());
		assertTrue(texts.contains("Power"));
		assertTrue(texts.contains("Play, skip and set the volume"));
		assertFalse(texts.contains(home.getString(com.dorronex.v3.R.string.not_connected)));

		// A spoken keyword command needs no remote.
		shadowOf(home).clickMenuItem(com.dorronex.v3.R.id.action_voice);
		Intent listen = shadowOf(home).getNextStartedActivityForResult().intent;
		ArrayList<String> heard = new ArrayList<>(Arrays.asList("type hello"));
		shadowOf(home).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		StandIn.await(() -> server.output.stream().anyMatch(line -> line.contains("name=Text target=Core.Input extras=[Text=hello]")));
		server.stop();
	}
}
