package app.session;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.accounts.Accounts;
import app.connection.ConnectionManager;
import app.connection.ManagerListener;
import app.remote.BroadcastDiscovery;
import app.services.ExtraServices;
import app.util.AppUtil;
import app.util.NetUtils;
import app.util2.Prefs;

import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.wear.WearHandheldService;
import com.dorronex.v3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Backend manager used by {@code BackendConnection} to manage {@code RemoteSession}
 * It communicates with the backend using {@code ConnectionManager}
 */
public class BackendService implements BroadcastDiscovery.Listener
{
	// -- Properties
	private       Context        context;                                                 // context
	private       RemoteSession  packetHandler;                                           // remote session
	private       ArrayList<BackendListener> listeners;                                    // attached UI listeners
	private       ConnectionManager         transport;                                    // backend connection
	private       BroadcastDiscovery        discovery;                                    // server discovery
	private       String         source;                                                  // device identity
	private       ConnectionState           state;    // connection state
	private       boolean dying;    // death state
	private       int     retryIndex = 0;    // retry delay index
	private       ScheduledFuture alarmTask;    // alarm task
	private       ScheduledFuture deathTask;    // death task
	/**
	 * One thread runs both the alarm and the death task, so they never run at the same time.
	 */
	private final ScheduledExecutorService executor
			= Executors.newScheduledThreadPool(/*corePoolSize*/1);

	/**
	 * Delays in seconds, read through nextRetryDelay. The index stops at the last entry, so the
	 * delay never grows past 5.
	 */
	private static final int[]
			RETRY_DELAYS = new int[] {1, 1, 1, 3, 3, 3, 5, 5, 5};

	// -- Backend Service Management
	private static BackendService instance;

	/**
	 * Return a {@code BackendService} reference. Creates the session if required.
	 *
	 * @param context Current Activity
	 * @return ready to use instance
	 */
	public static synchronized BackendService getInstance(Context context)
	{
		// Created once under the class lock. Only the first caller's context is kept; contexts
		// passed later are ignored.
		if (instance == null)
		{
			instance = new BackendService(context);
			// The instance is assigned before init, so a getInstance call made during init on this
			// thread returns it instead of creating another one.
			instance.init();
		}

		return instance;
	}

	private BackendService(Context context)
	{
		this.context = context.getApplicationContext();
	}

	// -- BroadcastDiscovery.Listener
	@Override
	public void onDeviceFound(ConnectionInfo info)
	{
		if (Prefs.isAutoUpdateServers(context) == false)
			return;

		updateHosts(info);
	}

	// -- Callbacks
	private ManagerListener transportListener = new ManagerListener()
	{
		@Override
		public void onConnectionChanged(boolean connected)
		{
			if (connected == true)
			{
				// transport connected
				state = ConnectionState.CONNECTED;
				packetHandler.setConnected(true);
				// On connect the next alarm sends a keep-alive in 60 seconds and the backoff
				// restarts.
				scheduleAlarm(60);
				nextRetryDelay(/*reset*/true);
				return;
			}

			// if still processing
			if (isStopped() == false)
			{
				// show disconnected
				state = ConnectionState.DISCONNECTED;
				// A drop outside stop retries with a growing delay and probes in case the server's
				// address changed.
				scheduleAlarm(nextRetryDelay(/*reset*/false));
				startDiscovery();
			}

			// disconnect handler
			packetHandler.setConnected(false);
		}

		@Override
		public void onProgress(int current, int total)
		{
			packetHandler.onDownloadProgress(current, total);
		}

		@Override
		public void onPacket(Packet packet)
		{
			packetHandler.onPacket(packet);
		}

		@Override
		public void onConnectionLost()
		{
			// if still processing
			if (isStopped() == false)
			{
				state = ConnectionState.DISCONNECTED;
				// A lost connection resets the backoff, so the first retry comes after 1 second.
				scheduleAlarm(nextRetryDelay(/*reset*/true));
			}

			packetHandler.setConnected(false);
		}
	};

	// -- Callback Helpers
	private synchronized void scheduleAlarm(int interval)
	{
		String.format("scheduleAlarm: status=%s, interval=%d", state.toString(), interval);
		// Any pending alarm is cancelled first, so only one alarm is ever pending.
		cancelAlarm();

		alarmTask = executor.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				String.format("alarmHandler: status=%s", state.toString());

				// When connected, the alarm sends a keep-alive and re-arms. Otherwise it calls
				// connect, which is how retries happen.
				if (isConnected() == true)
				{
					Packet packet = new Packet();
					packet.KeepAlive = Boolean.TRUE; // keep-alive handled at this level
					send(packet, /*fast*/false, /*encrypt*/false);
					scheduleAlarm(/*interval*/60);
				}
				else
				{
					connect();
				}
			}
		}, interval, TimeUnit.SECONDS);
	}

	private void cancelAlarm()
	{
		if (alarmTask != null)
		{
			alarmTask.cancel(/*interruptIfRunning*/false); // alarm won't interrupt any thread
			alarmTask = null;
		}
	}

	private void cancelDeath()
	{
		if (deathTask != null)
		{
			deathTask.cancel(/*interruptIfRunning*/false); // alarm won't interrupt any thread
			deathTask = null;
		}
	}

	private int nextRetryDelay(boolean reset)
	{
		// From a reset, consecutive failures give indexes 1,2,3...8 and then stay at 8, so the
		// delays are 1,1,3,3,3,5,5,5,5,...
		retryIndex = (reset == true) ? (0) : (Math.min(retryIndex + 1, RETRY_DELAYS.length - 1));
		return RETRY_DELAYS[retryIndex];
	}

	// -- State Helpers
	public boolean isStopped()
	{
		return (state == ConnectionState.STOPPED);
	}

	public boolean isConnected()
	{
		// The transport is null before the first connect and after every disconnect.
		return (transport != null) ? (transport.isConnected()) : (false);
	}

	public RemoteSession getPacketHandler()
	{
		return packetHandler;
	}

	private String getString(int id)
	{
		return context.getString(id);
	}

	// -- System Control
	/**
	 * Initializes the manager. Called once when creating the instance.
	 */
	private void init()
	{
		// initialize
		listeners = new ArrayList<BackendListener>();
		packetHandler = new RemoteSession(context, this);
		state = ConnectionState.INITIAL;
		dying = false;

		// get unique phone address
		source = Prefs.getIdentity(context);
		// The identity is generated once and stored, so every packet carries the same source
		// across runs.
		if (source == null)
		{
			source = AppUtil.generateIdentity(context);
			Prefs.setIdentity(context, source);
		}

		// service kill hint
		if (Prefs.isKeepAlive(context) == false)
		{
			// Without the keep-alive preference, the service stops itself 300 seconds after init
			// unless a screen binds.
			startDying();
		}

		// other services
		ExtraServices.start(context);

		// start local discovery
		discovery = new BroadcastDiscovery(context, /*fixedPort*/false, /*callback*/this);
		discovery.start();
		// The probe is sent only when automatic server updates are enabled.
		startDiscovery();

		// start connection
		start(null);
	}

	/**
	 * Starts the transport connection if any account is paired.
	 */
	private synchronized void connect()
	{
		String.format("connect: status=%s", state.toString());

		// already updating
		if (state == ConnectionState.CONNECTING)
			return;

		// restart the services and discovery stopped by stop()
		if (state == ConnectionState.STOPPED)
		{
			ExtraServices.start(context);
			discovery = new BroadcastDiscovery(context, /*fixedPort*/false, /*callback*/this);
			discovery.start();
			state = ConnectionState.DISCONNECTED;
		}

		// restart the death timer
		if (dying == true)
		{
			// Each connect attempt while dying pushes the stop back by a full 300 seconds.
			startDying();
		}

		if (isConnected() == true)
		{
			// backend connected
			packetHandler.setConnected(true);
		}
		else if (Accounts.getAll(context).isEmpty())
		{
			// no accounts are paired
			packetHandler.setConnected(false);
		}
		else
		{
			// start transport
			state = ConnectionState.CONNECTING;

			if (transport == null)
			{
				// connect also runs on the alarm thread, which has no Looper, so the transport's
				// callbacks are delivered on the main thread.
				Handler handler = new Handler(Looper.getMainLooper());
				transport = new ConnectionManager(context, handler, transportListener);
			}

			transport.connect();
		}
	}

	/**
	 * Disconnects and drops the transport.
	 */
	private synchronized void disconnectTransport()
	{
		String.format("disconnect: status=%s", state.toString());

		// The transport is cleared even if disconnect throws, so the next connect always builds a
		// new one.
		try
		{
			if (transport != null)
			{
				transport.disconnect();
			}
		}
		finally
		{
			transport = null;
		}
	}

	private synchronized void send(Packet packet, boolean fast, boolean encrypt)
	{
		// Every outgoing packet is stamped with the device identity. Packets are dropped without
		// notice while not connected.
		packet.Source = source;

		if (isConnected() == true)
		{
			transport.sendPacket(packet,
			                     fast,
			                     encrypt,
			                     packetHandler.usesEncryption2(),
			                     packetHandler.getSession());
		}
	}

	/**
	 * Returns the status text for the activity
	 */
	public String getStatusText()
	{
		String result = "";
		switch (state)
		{
			case INITIAL:
				result = getString(R.string.status_initial);
				break;
			case CONNECTED:
				result = getString(R.string.status_connected);
				break;
			case CONNECTING:
				result = getString(R.string.status_connecting);
				break;
			// STOPPED and DISCONNECTED share this text.
			default:
				result = getString(R.string.status_disconnected);
				break;
		}

		return result;
	}

	private synchronized void start(Intent intent)
	{
		String.format("start: status=%s", state.toString());

		// start handler
		packetHandler.handleIntent(intent);

		// sub-services
		connect();
	}

	/**
	 * Stops all services. Called by the death handler and by Disconnect; the next connect starts
	 * the session again.
	 */
	public synchronized void stop()
	{
		String.format("stop: status=%s", state.toString());

		// state
		state = ConnectionState.STOPPED;

		// kill services
		ExtraServices.stop();
		WearHandheldService.stop(context);

		// sub execution
		disconnectTransport();
		stopAlarm();

		// destroy discovery
		discovery.stop();
	}

	/**
	 * Tries to discover the remote address
	 */
	private void startDiscovery()
	{
		if (Prefs.isAutoUpdateServers(context) == false)
			return;

		discovery.sendProbe();
	}

	/**
	 * Cancels the keep-alive alarm.
	 */
	private void stopAlarm()
	{
		String.format("cancelAlarm: status=%s", state.toString());
		cancelAlarm();
	}

	// -- Ports Management
	public String currentHostName()
	{
		ConnectionInfo info = Prefs.getHostEntry(context);
		return (info != null) ? (info.name) : ("");
	}

	/**
	 * A match needs equal host and name, and an equal port (ignoring case) unless the first port
	 * is empty. The addresses must give the same parsed pair but differ in the last part of the
	 * address.
	 */
	private boolean sameHost(ConnectionInfo first, ConnectionInfo second)
	{
		// different networks
		if (first.host.equals(second.host) == false)
			return false;

		// different name
		if (first.name.equals(second.name) == false)
			return false;

		// different port
		if ((first.port.equals("") || first.port.equalsIgnoreCase(second.port)) == false)
			return false;

		// same ports on another address of the same subnet
		return (sameAddress(first, second) == true && sameSubnet(first, second) == true);
	}

	/**
	 * Verifies if the number pairs parsed from both addresses are the same
	 */
	private boolean sameAddress(ConnectionInfo first, ConnectionInfo second)
	{
		int v[] = NetUtils.parseIntPair(first.address, 9512, 9512);
		int w[] = NetUtils.parseIntPair(second.address, 9512, 9512);
		return (v[0] == w[0] && v[1] == w[1]);
	}

	private boolean sameSubnet(ConnectionInfo first, ConnectionInfo second)
	{
		// check if it's the same range
		final String SUBNET_SEP = "\\.";

		String  v[] = NetUtils.parseHost(first.address, "127.0.0.1").split(SUBNET_SEP);
		String  w[] = NetUtils.parseHost(second.address, "127.0.0.1").split(SUBNET_SEP);
		boolean r   = false;

		if ((v.length == 4) && (w.length == 4) &&
			(v[0].equals(w[0]) == true) &&
			(v[1].equals(w[1]) == true) &&
			(v[2].equals(w[2]) == true) &&
			(v[3].equals(w[3]) == false))
		{
			r = true;
		}

		return r;
	}

	private void updateHost(ConnectionInfo entry, ConnectionInfo found)
	{
		// Only a matching entry whose address differs takes the new address and user.
		if ((sameHost(entry, found) == true) && (entry.address.equals(found.address) == false))
		{
			entry.address = found.address;
			entry.user = found.user;
			String.format("updated host: %s %s", found.name, found.address);
		}
	}

	private void updateHosts(ConnectionInfo host)
	{
		List<ConnectionInfo> hosts = Prefs.getHostList(context);

		// check each entry
		for (ConnectionInfo entry : hosts)
			updateHost(entry, host);

		Prefs.setHosts(context, hosts);

		// update current host
		ConnectionInfo info = Prefs.getHostEntry(context);
		// The current host is stored apart from the list, so it is updated on its own.
		updateHost(info, host);
		Prefs.setHost(context, info);
	}

	// -- Accessor helpers
	public void sendPacket(Packet packet, boolean fast, boolean encrypt)
	{
		send(packet, fast, encrypt);
	}

	public void handleIntent(Intent intent)
	{
		start(intent);
	}

	// -- Event Handlers
	public void startDying()
	{
		String.format("startDying: status=%s", state.toString());

		dying = true;
		cancelDeath();

		deathTask = executor.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				// This check catches a stopDying that came after the task had already started,
				// which cancel(false) cannot stop.
				if (dying == false)
					return;

				String.format("deathHandler: status=%s", state.toString());

				// stop service
				stop();
			}
		}, /*delay*/300, TimeUnit.SECONDS);
	}

	public void stopDying()
	{
		String.format("stopDying: status=%s", state.toString());
		dying = false;
		cancelDeath();
	}

	public void unbind(BackendListener activity)
	{
		// save listener
		activity.onBackendDetached(packetHandler);
		if (listeners.contains(activity) == true)
			listeners.remove(activity);

		String message = "unbind (" + listeners.size() + "): " + activity.toString();
		for (BackendListener listener : listeners)
		{
			String cls = (listener instanceof RemoteListener) ? "W" : "S";
			message = message + "\n    * (" + cls + ") bind: " + listener.toString();
		}

		// check if any non-watch listener is still attached
		boolean hasScreen = false;
		for (BackendListener listener : listeners)
		{
			if ((listener instanceof RemoteListener) == false)
			{
				hasScreen = true;
				break;
			}
		}

		// disconnect service
		if (hasScreen == false)
		{
			// handle death
			if (Prefs.isKeepAlive(context) == false)
			{
				startDying();
			}
		}
	}

	public void bind(BackendListener activity)
	{
		// Binding cancels any pending stop.
		stopDying();

		// check if connect watch needs to be started
		if (listeners.size() == 0)
			WearHandheldService.start(context);

		// save listener
		if (listeners.contains(activity) == false)
			listeners.add(activity);

		String message = "bind (" + listeners.size() + "): " + activity.toString();
		for (BackendListener listener : listeners)
		{
			String cls = (listener instanceof RemoteListener) ? "W" : "S";
			message = message + "\n    * (" + cls + ") bind: " + listener.toString();
		}

		activity.onBackendAttached(packetHandler);
	}

	public void connectNow()
	{
		connect();
	}

	public void disconnectNow()
	{
		disconnectTransport();
	}
}
