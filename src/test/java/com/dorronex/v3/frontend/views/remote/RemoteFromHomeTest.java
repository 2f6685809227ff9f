package com.dorronex.v3.frontend.views.remote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronex.v3.frontend.views.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteFromHomeTest
{
	static <T extends View> T first(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
			{
				T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void openedRemoteShowsItsButtonsSendsTheirActionsAndTakesTheServersState() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		Purchases.setTestEntitlement("full", true);

		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = main.getWindow().getDecorView();
		StandIn.await(() -> StandIn.find(root, "Media") != null);
		View row = StandIn.find(root, "Media");
		while (!(row.getParent() instanceof RecyclerView))
			row = (View) row.getParent();
		row.performClick();

		StandIn.await(() -> StandIn.find(root, "Play") != null && StandIn.find(root, "Next") != null);
		StandIn.await(() -> first(root, SeekBar.class).getProgress() == 70 && first(root, Switch.class).isChecked());

		StandIn.touch(StandIn.find(root, "Play"), 10, 10, 10, 10);
		StandIn.await(() -> server.output.contains("action remote=Calsanex.Media name=play_pause target=Calsanex.Media extras=[]"));
		assertEquals("Media", ((MainActivity) main).getSupportActionBar().getTitle().toString());
		server.stop();
	}
}
