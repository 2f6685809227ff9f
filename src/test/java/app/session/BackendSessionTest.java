package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.accounts.Accounts;
import app.remote.BroadcastDiscovery;
import app.util2.Prefs;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Remote;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The session against the stand-in PC server on this machine (remote.lan.address is a loopback
 * address in the test configuration).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSessionTest
{
	static final String ADDRESS = System.getProperty("remote.lan.address");
	static PcServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new PcServer(new File("stubs/server/sample.json"), ADDRESS, 9512);
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	static void await(Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static class Screen extends SessionListenerAdapter implements BackendListener
	{
		RemoteSession session;
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		ArrayList remotes;
		final java.util.Map<String, Layout> layouts = new java.util.concurrent.ConcurrentHashMap<String, Layout>();

		public void onBackendAttached(RemoteSession session) { this.session = session; }
		public void onBackendDetached(RemoteSession session) { }
		@Override public void OnAuthenticate(boolean success) { events.add("auth " + success); }
		@Override public void OnRemotes(ArrayList remotes) { this.remotes = remotes; }
		@Override public void OnLayout(String remoteId, Layout layout) { layouts.put(remoteId, layout); }
	}

	@Test
	public void discoveryFindsTheStandIn() throws Exception
	{
		final List<ConnectionInfo> found = new ArrayList<ConnectionInfo>();
		BroadcastDiscovery discovery = new BroadcastDiscovery(RuntimeEnvironment.getApplication(), false,
				new BroadcastDiscovery.Listener()
				{
					public void onDeviceFound(ConnectionInfo info) { found.add(info); }
				});
		discovery.start();
		discovery.sendProbe();
		await(() -> !found.isEmpty());
		discovery.stop();

		assertEquals("Stand-in PC", found.get(0).name);
		assertEquals(ADDRESS + ":9512,9512", found.get(0).address);
		assertEquals("tcp", found.get(0).host);
	}

	@Test
	public void screenGetsRemotesLayoutAndSendsActionAndAWrongPasswordIsRefused() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ConnectionInfo host = new ConnectionInfo("Stand-in PC", "", "tcp", ADDRESS + ":9512,9512", "secret", "");
		Prefs.setHosts(context, Collections.singletonList(host));
		Prefs.setHost(context, host);

		final Screen screen = new Screen();
		new BackendConnection(context).bindWithCallback(screen, screen);
		await(() -> screen.remotes != null);

		assertTrue(screen.events.contains("auth true"));
		assertTrue(screen.session.isAuthenticated());
		assertEquals("Media", ((Remote) screen.remotes.get(0)).Name);

		screen.session.fetchLayout("Calsanex.Media");
		await(() -> screen.layouts.containsKey("Calsanex.Media"));
		assertEquals(3, screen.layouts.get("Calsanex.Media").Default.Children.get(0).Children.size());

		screen.session.performAction("Calsanex.Media", new Action("play_pause", "Calsanex.Media").put("x", "1"), null);
		await(() -> server.output.contains("action remote=Calsanex.Media name=play_pause target=Calsanex.Media extras=[x=1]"));

		Accounts.select(context, new ConnectionInfo("Stand-in PC", "", "tcp", ADDRESS + ":9512,9512", "wrong", ""));
		await(() -> screen.events.contains("auth false"));
		assertFalse(screen.session.isAuthenticated());
	}
}
