package com.dorronex.v3.frontend.editor2;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ActionWizardTest
{
	@Test
	public void openRemoteListsTheServersRemotesThatHaveNoHiddenFlag() throws Exception
	{
		PcServer server = StandIn.start(true);
		StandIn.saveServer(RuntimeEnvironment.getApplication(), 9512, "secret");
		final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.await(() -> StandIn.find(home.getWindow().getDecorView(), "Power") != null);

		final Activity wizard = Robolectric.buildActivity(Editor2URIWizardActivity.class).setup().get();
		final View root = wizard.getWindow().getDecorView();
		StandIn.await(() -> StandIn.find(root, "Open remote") != null);
		View row = StandIn.find(root, "Open remote");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		wizard.findViewById(R.id.uri_wizard_next).performClick();
		StandIn.await(() -> StandIn.find(root, "Media") != null && StandIn.find(root, "Power") != null);
		server.stop();
	}
}
