package com.dorronex.v3.frontend.views.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.frontend.views.servers.ServersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest
{
	static View described(View view, CharSequence description)
	{
		if (view.isShown() && description.equals(view.getContentDescription()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = described(((ViewGroup) view).getChildAt(i), description);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void drawerButtonOpensTheDrawerAndAnItemOpensItsScreen() throws Exception
	{
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9599, "");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

		// Robolectric draws no frames, so the drawer's slide is run here as each frame would.
		described(root, main.getString(R.string.open_drawer)).performClick();
		StandIn.await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
		((View) StandIn.find(root, main.getString(R.string.nav_servers_title)).getParent()).performClick();

		Intent[] next = new Intent[1];
		StandIn.await(() -> { drawer.computeScroll(); return (next[0] = shadowOf(main).getNextStartedActivity()) != null; });
		assertEquals(ServersActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
