package com.dorronex.v3.frontend.views;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dorronex.v3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeUnreachableTest
{
	@Test
	public void unreachableServerShowsNotConnectedInsteadOfAList() throws Exception
	{
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9599, "secret");

		final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.await(() -> StandIn.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.not_connected)));
		assertFalse(home.findViewById(R.id.remote_list).isShown());
	}
}
