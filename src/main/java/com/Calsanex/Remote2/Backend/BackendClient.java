/*
 * A background service that runs the client side of a packet protocol with a server: it
 * handshakes, authenticates, syncs remote lists and their layouts into a cache, and sends actions.
 * Static start, reconnect and stop wrap Context.startService and stopService, and attach records
 * the caller as a listener before starting the service; handleIntent then notifies those
 * listeners. Incoming packets go from onPacket to handlePacket, which accepts only handshake (0)
 * and auth (1) until auth succeeds, then dispatches by action byte to handlers that update the
 * cache and post callbacks through a Handler. Outbound requests are dropped unless the connected
 * flag was set by a successful auth reply. A URI carried by the start intent is handled when
 * readiness or connection status is reported.
 */
package com.Calsanex.Remote2.Backend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.Calsanex.Remote2.Activities.HelpActivity;
import com.Calsanex.Remote2.Activities.MainActivity;
import com.Calsanex.Remote2.Activities.PreferencesActivity;
import com.Calsanex.Remote2.Activities.Remotes.RemotesActivity;
import com.Calsanex.Remote2.Activities.Servers.ServersActivity;
import com.Calsanex.Remote2.Activities.StatusActivity;
import com.Calsanex.Remote2.Activities.UriActivity;
import com.Calsanex.Remote2.Backend.Cache.RemoteCache;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Capabilities;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.LayoutList;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.backend.data.Remotes;
import com.Calsanex.Remote2.Helpers.IntentHandler;
import com.Calsanex.Remote2.Helpers.ServerEditor;
import com.Calsanex.Remote2.Utils.UriParams;
import com.Calsanex.Remote2.Crypto.PasswordHasher;
import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BackendClient extends BackendServiceBase {

	/**
	 * Values for the Command extra. handleIntent treats anything other than COMMAND_RECONNECT as a
	 * plain connect, and a missing extra defaults to COMMAND_CONNECT.
	 */
	public static final int COMMAND_CONNECT = 0;
	public static final int COMMAND_RECONNECT = 1;

	public static final String UriExtra = "URI";
	public static final String CommandExtra = "Command";

	private static final String TAG = "UrBackendClient";

	public static void start(Context context) {
		// The literal "Command" key is the same as CommandExtra, which handleIntent reads back.
		context.startService(new Intent(context, BackendClient.class).putExtra("Command", COMMAND_CONNECT));
	}

	public static void reconnect(Context context) {
		context.startService(new Intent(context, BackendClient.class).putExtra("Command", COMMAND_RECONNECT));
	}
	
	public static void stop(Context context) {
		context.stopService(new Intent(context, BackendClient.class));
	}
	
	/**
	 * Cleared by attach and detach and set in handleIntent, so isAttached reports true only after
	 * an intent has been handled since the latest attach.
	 */
	private static boolean attached = false;
	
	/**
	 * Each listener has one static slot: a later attach replaces the earlier listener, and detach
	 * clears a slot for any object of the matching type, not only the one that attached.
	 */
	static AttachedListener attachedListener = null;
	private static BackendListener statusListener = null;
	
	/**
	 * A context that implements both interfaces fills both slots.
	 */
	public static void attach(Context context) {
		Log.d(TAG, "Attach: " + context.toString());
		
		attached = false;
		
		if (context instanceof AttachedListener) {
			attachedListener = (AttachedListener) context;
		}
		
		if (context instanceof BackendListener) {
			statusListener = (BackendListener) context;
		}
		
		start(context);
	}
	
	public static void detach(Object object) {
		Log.d(TAG, "Detach: " + object.toString());

		attached = false;
		
		if (object instanceof AttachedListener) {
			attachedListener = null;
		}

		if (object instanceof BackendListener) {
			statusListener = null;
		}
	}
	
	/**
	 * connected becomes true only in handleAuth and false only when onStateChanged reports not
	 * ready. secure is set from the auth reply's Security byte.
	 */
	private boolean connected;
	private boolean secure;
	/**
	 * capabilities come from the server in the handshake and are replaced by action 11 updates.
	 * clientCapabilities is what this client advertises during auth.
	 */
	private Capabilities capabilities;
	private Capabilities clientCapabilities = new Capabilities();
	
	public boolean isReady() {
		return connected;
	}

	public boolean isSecure() {
		return secure;
	}

	public Capabilities getCapabilities() {
		return capabilities;
	}
	
	public Capabilities getClientCapabilities() {
		return clientCapabilities;
	}
	
	public boolean isSyncing() {
		return syncing;
	}
	
	public long getCacheAge() {
		return cache.getAge();
	}
	
	/**
	 * A null capabilities object counts as lacking both Grid and Actions.
	 */
	public boolean needsReconnect() {
		return isConnected() && (!isGridSupported() || !isActionsSupported());
	}
	
	public boolean isSyncSupported() {
		// Capability fields are nullable Booleans, and null counts the same as false.
		return capabilities != null && capabilities.Sync != null && capabilities.Sync;
	}
	
	public boolean isGridSupported() {
		return capabilities != null && capabilities.Grid != null && capabilities.Grid;
	}

	public boolean isActionsSupported() {
		return capabilities != null && capabilities.Actions != null && capabilities.Actions;
	}
	
	public boolean hasFastCapability() {
		return capabilities != null && capabilities.Fast != null;
	}

	/**
	 * A server that never reported Fast is treated as fast, so sendWithSession keeps the fast
	 * path; only an explicit false turns it off.
	 */
	public boolean isFast() {
		return hasFastCapability() ? capabilities.Fast : true;
	}

	private String password;
	private String session;

	private Intent intent;
	private Uri uri;
	
	private RemoteCache cache;
	
	private Handler handler;
	
	/**
	 * Advertises Actions, Sync and Grid but not Fast. The Handler binds to the looper of the
	 * thread that constructs the service, so every fire* callback posted to it runs there.
	 */
	public BackendClient() {
		clientCapabilities.Actions = true;
		clientCapabilities.Sync = true;
		clientCapabilities.Grid = true;
		clientCapabilities.Fast = false;
		
		cache = new RemoteCache(this);
		
		handler = new Handler();
		
		pendingLayouts = null;
		lock = new Object();
		hash = null;
		
		syncing = false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void handleIntent(Intent intent) {
		// Listeners are notified before attached is set, so isAttached still returns false inside
		// those callbacks.
		notifyAttached();
		
		attached = true;
		
		// Kept so that processPendingUri can read its URI extra once readiness or status is
		// reported.
		this.intent = intent;
		
		if (intent != null) {
			Log.d(TAG, "Start Intent = " + this.intent.toString());
		}

		// A reconnect command drops the current connection before the base class processes the
		// intent.
		if (intent != null && intent.getIntExtra(CommandExtra, COMMAND_CONNECT) == COMMAND_RECONNECT) {
			super.disconnect();
		}
		
		super.handleIntent(intent);
	}
	
	public void loadRemote(String id, Integer hash, String session) {
		Log.d(TAG, "LoadRemote: " + id + ", " + hash);
		
		Packet packet = new Packet();
		
		// Sends request 3 with the given layout hash. A reply with action 3 goes to handleLoad,
		// which caches and publishes the layout.
		packet.Action = (byte) 3;
		packet.Request = (byte) 3;
		
		packet.Destination = session;
		
		packet.ID = id;
		
		packet.Layout = new Layout();
		
		packet.Layout.Hash = hash;
		
		send(packet);
	}

	public void unloadRemote(String id, String session) {
		Log.d(TAG, "UnloadRemote: " + id);
		
		Packet packet = new Packet();
		
		// Action 4 has no case in handlePacket, so replies reach listeners only through
		// fireReceived.
		packet.Action = (byte) 4;
		packet.Request = (byte) 4;
		
		packet.Destination = session;
		
		packet.ID = id;
		
		send(packet);
	}
	
	public ArrayList getRemotes() {
		// Reads the cached list for the current session id. Returns null, not an empty list, when
		// nothing is cached.
		Remotes remotes = cache.getRemotes(getSessionId());
		
		if (remotes != null && remotes.Remotes != null) {
			return remotes.Remotes;
		}

		return null;
	}
	
	public Remote getRemote(String id) {
		ArrayList remotes = getRemotes();
		
		if (remotes != null) {
			for (Object next : remotes) {
				Remote remote = (Remote) next;
				
				// The match ignores case, and the first remote whose ID matches is returned.
				if (remote.ID.equalsIgnoreCase(id)) {
					return remote;
				}
			}
		}
		
		return null;
	}

	public Layout getLayout(String id) {
		return cache.getLayout(id);
	}
	
	public void clearCache() {
		Log.d(TAG, "ClearCache");
		
		AppSettings.clearCache(this);
		
		cache.clear();
	}

	
	/**
	 * True from startSync until finishSync runs or the connection drops, so a second sync thread
	 * cannot start.
	 */
	private boolean syncing;
	
	/**
	 * Layouts from the latest sync reply that are still to be fetched. syncNextLayout takes them
	 * one at a time, and they are guarded by lock together with hash.
	 */
	private LayoutList pendingLayouts;
	
	/**
	 * Remotes hash from the sync reply. finishSync stores it only after the queued layouts have
	 * been requested and answered.
	 */
	private Integer hash;
	
	private Object lock;
	
	
	public void ensureRemotes() {
		Log.d(TAG, "EnsureRemotes");
		
		// With sync support the server hash is checked first, and a full sync happens only on a
		// mismatch. Otherwise the remote list is requested directly with any cached hash.
		if (isSyncSupported()) {
			fetchHash();
		} else {
			fetchRemotes();
		}
	}

	public void fetchHash() {
		Log.d(TAG, "FetchHash");
		
		Packet packet = new Packet();
		
		packet.Action = (byte) 10;
		packet.Request = (byte) 10;
		
		send(packet);
	}
	
	public void startSync() {
		// Runs SyncRunnable on a new thread. The syncing flag stops repeated hash mismatches from
		// starting more threads.
		if (!syncing) {
			Log.d(TAG, "FetchSync");

			syncing = true;
			
			Thread sync = new Thread(new SyncRunnable(this));
			
			sync.start();
		}	
	}
	
	/**
	 * Sends request 9 with the cached remotes hash plus the ID and hash of each remote whose
	 * layout is cached. Example: three cached remotes with two cached layouts give two Layout
	 * entries. With no cached remotes the packet carries neither.
	 */
	final void requestSync() {
		Packet packet = new Packet();
		
		packet.Action = (byte) 9;
		packet.Request = (byte) 9;
		
		Remotes remotes = cache.getRemotes(getSessionId());
		
		if (remotes != null) {
			packet.Remotes = new Remotes();

			packet.Remotes.Hash = remotes.Hash;
			
			if (remotes.Remotes != null) {
				packet.Layouts = new LayoutList();
				
				for (Remote remote : (Iterable<Remote>) remotes.Remotes) {
					Layout layout = cache.getLayout(remote.ID);
					
					if (layout != null) {
						int hash = layout.Hash;
						
						Layout element = new Layout();
						
						element.ID = remote.ID;
						element.Hash = hash;
						
						packet.Layouts.add(element);
					}
				}
			}
		}
		
		send(packet);
	}
	
	public void fetchState(String id) {
		Log.d(TAG, "FetchState");
		
		Packet packet = new Packet();
		
		packet.Action = (byte) 5;
		packet.Request = (byte) 5;
		
		packet.ID = id;
		
		send(packet);
	}
	
	public void fetchRemotes() {
		Log.d(TAG, "FetchRemotes");
		
		Remotes remotes = cache.getRemotes(getSessionId());

		// A null hash is sent when nothing is cached for this session.
		if (remotes == null) {
			fetchRemotesByHash(null);
		} else {
			fetchRemotesByHash(remotes.Hash);
		}
	}

	public void fetchRemotesByHash(Integer hash) {
		Log.d(TAG, "FetchRemotes: " + hash);
		
		Packet packet = new Packet();
		
		packet.Action = (byte) 2;
		packet.Request = (byte) 2;

		packet.Remotes = new Remotes();
		
		packet.Remotes.Hash = hash;
		
		send(packet);
	}
	
	/**
	 * Issues one request 8 per cached remote, each carrying that remote's cached layout hash or
	 * null.
	 */
	public void fetchLayouts() {
		Log.d(TAG, "FetchLayouts");
		
		Remotes remotes = cache.getRemotes(getSessionId());
		
		if (remotes != null && remotes.Remotes != null) {
			for (Remote remote : (Iterable<Remote>) remotes.Remotes) {
				fetchLayout(remote.ID);
			}
		}
	}
	
	public void fetchLayout(String id) {
		Log.d(TAG, "FetchLayout: " + id);
		
		Layout layout = cache.getLayout(id);
		
		if (layout == null) {
			fetchLayoutByHash(id, null);
		} else {
			fetchLayoutByHash(id, layout.Hash);
		}
	}
	
	
	public void fetchLayoutByHash(String id, Integer hash) {
		Log.d(TAG, "FetchLayout: " + id + ", " + hash);

		Packet packet = new Packet();
		
		packet.Action = (byte) 8;
		packet.Request = (byte) 8;
		
		packet.ID = id;
		
		packet.Layout = new Layout();
		
		packet.Layout.Hash = hash;
		
		send(packet);
	}
	
	public void sendAction(String id, Action action, String session) {
		sendAction(id, action, session, false);
	}
	
	/**
	 * Wraps the action in a single control of type 8 inside a layout and sends it as request 7.
	 * The fast flag asks for the fast path, which sendWithSession allows only if isFast agrees.
	 */
	public void sendAction(String id, Action action, String session, boolean fast) {
		Control control = new Control();
		
		control.Type = (byte) 8;
		control.OnAction = action;

		Packet packet = new Packet();
		
		packet.ID = id;
		
		packet.Action = (byte) 7;
		packet.Request = (byte) 7;
		
		packet.Destination = session;
		
		packet.Layout = new Layout();
		
		packet.Layout.Controls = new ControlList();
		
		packet.Layout.Controls.add(control);
	
		sendIfConnected(packet, fast);
	}
	
	private void send(Packet packet) {
		sendIfConnected(packet, false);
	}
	
	/**
	 * Every packet after the handshake passes through here and is dropped without notice while not
	 * connected.
	 */
	private void sendIfConnected(Packet packet, boolean fast) {
		if (connected) {
			sendWithSession(packet, fast, secure);
		}
	}
	
	/**
	 * Only fast packets carry the session id. Example: fast=true with capabilities.Fast=false is
	 * sent with fast=false and no Session; with Fast missing or true it is sent fast with Session
	 * set.
	 */
	private void sendWithSession(Packet packet, boolean fast, boolean secure) {
		if (fast) {
			if (!isFast()) {
				fast = false;
			} else {
				packet.Session = session;
			}
		}

		sendPacket(packet, fast, secure);
	}
	
	@Override
	public void onStateChanged(boolean ready) {
		// When the transport becomes ready and auth has not yet succeeded, a version-10 handshake
		// (request 0) is sent without security, bypassing the connected check. If already
		// connected, only the status is republished.
		if (ready) {
			Log.d(TAG, "OnStatusChanged: Ready");
			
			if (!connected) {
				Packet packet = new Packet();
				
				packet.Action = (byte) 0;
				packet.Request = (byte) 0;
				
				packet.Version = 10;
				
				sendWithSession(packet, false, false);
			} else {
				fireStatusChanged(true);
			}
		} else {
			Log.d(TAG, "OnStatusChanged: Not Ready");

			// Losing the transport resets every per-connection flag, including a sync in progress,
			// so the next ready state starts a fresh handshake.
			connected = false;
			
			secure = false;

			pendingLayouts = null;
			
			syncing = false;
			
			fireStatusChanged(false);
		}
	}
	
	@Override
	public void onProgress(int i, int j) {
		Log.d(TAG, "OnProgress: " + i + ", " + j);
		
		// Progress is shown only when j exceeds 102400 (100 * 1024); smaller values are only
		// logged.
		if (j > 100 * 1024) {
			fireProgress("Downloading...", i, j);
		}
	}

	@Override
	public void onPacket(Packet input) {
		handlePacket(input);
	}
	
	/**
	 * Synchronized, so packets pass through this method one at a time. Before auth succeeds
	 * nothing reaches listeners; afterwards every packet, including unknown actions, is forwarded
	 * to fireReceived after its handler runs.
	 */
	private synchronized void handlePacket(Packet input) {
		if (input.Action == null) {
			Log.d(TAG, "HandleReceived: Packet without action");
			
			ConnectionStatus.showError(this, "Packet without action.");
		} else if (connected) {
			switch (input.Action) {
				case 10:
					handleHash(input);
					break;
				case 9:
					handleSync(input);
					break;
				case 8:
					handleLayout(input);
					break;
				case 2:
					handleRemotes(input);
					break;
				case 5:
					handleState(input);
					break;
				case 7:
					handleAction(input);
					break;
				case 3:
					handleLoad(input);
					break;
				case 11:
					handleUpdate(input);
					break;
				default:
					break;
			}

			fireReceived(input);
		} else {
			switch (input.Action) {
				case 0:
					handleHandshake(input);
					break;
				case 1:
					handleAuth(input);
					break;
				default:
					break;
			}
		}
	}

	private void handleHash(Packet input) {
		// Compares the stored hash for this session with the server's. A missing server hash
		// counts as a mismatch and starts a sync.
		int current = AppSettings.getRemotesHash(this, getSessionId());
		
		if (input.Hash != null && current == input.Hash) {
			Log.d(TAG, "HandleHash: Synchronized!");
		} else {
			Log.d(TAG, "HandleHash: Old");
			
			startSync();
		}
	}
	
	/**
	 * Replaces the cached remotes if the reply has them and records the new hash. It then fetches
	 * the listed layouts one by one, or finishes at once when the list is empty or absent.
	 */
	private void handleSync(Packet input) {
		if (input.Remotes != null) {
			cache.putRemotes(getSessionId(), input.Remotes);
			
			fireRemotes(getRemotes());
		}
		
		// Reset under lock so that syncNextLayout never sees the queue from an earlier sync.
		synchronized (lock) {
			pendingLayouts = null;
			hash = input.Hash;
		}
		
		if (input.Layouts != null && input.Layouts.size() > 0) {
			synchronized (lock) {
				pendingLayouts = input.Layouts;
			}
			
			syncNextLayout();
		} else {
			finishSync();
		}
	}
	
	/**
	 * The hash is stored only here. A sync cut short leaves the old stored hash in place, so the
	 * next hash check starts another sync.
	 */
	private void finishSync() {
		syncing = false;
		
		if (hash != null) {
			AppSettings.setRemotesHash(this, getSessionId(), hash);
		}
	}
	
	/**
	 * Takes the next queued layout under lock but sends its request outside the lock. handleLayout
	 * calls this after each reply, which chains the fetches. A null or empty queue calls
	 * finishSync, so a layout reply outside a sync also does.
	 */
	private void syncNextLayout() {
		Layout next = null;
		
		synchronized (lock) {
			if (pendingLayouts != null && pendingLayouts.size() > 0) {
				next = (Layout) pendingLayouts.remove(0);
			} else {
				finishSync();
			}
		}
		
		if (next != null) {
			fetchLayout(next.ID);
		}
	}
	
	private void handleHandshake(Packet input) {
		Log.d(TAG, "HandleHandshake");
		
		// Only protocol version 1 proceeds to auth. The password value sent by the server is
		// joined to the configured server password and hashed for the reply.
		boolean match = input.Version.intValue() == 1;

		password = input.Password;
		session = input.Session;
		capabilities = input.Capabilities;		
		
		fireHandshake(match);
		
		if (match) {
			Packet packet = new Packet();
			
			packet.Action = (byte) 1;
			packet.Request = (byte) 1;
			
			packet.Password = PasswordHasher.hash(password + AppSettings.getServer(this).password);
			
			// Client capabilities are advertised only to servers that sent their own.
			if (capabilities != null) {
				packet.Capabilities = clientCapabilities;
			}
			
			sendWithSession(packet, false, false);
		}
	}	
	
	private void handleAuth(Packet input) {
		Log.d(TAG, "HandleAuth");
		
		// Security 0 means connected and secure, and 1 means connected without security. Any other
		// value reports failure through fireReady(false).
		if (input.Security.byteValue() == 0
		  || input.Security.byteValue() == 1) {
			connected = true;

			secure = input.Security.byteValue() == 0;

			handleReady(input);
			
			// If the server reported any Fast value, request 11 announces Fast=true, sent fast
			// with the session attached.
			if (hasFastCapability()) {
				Packet packet = new Packet();
				
				packet.Session = session;
				
				packet.Action = (byte) 11;
				packet.Request = (byte) 11;
				
				packet.Capabilities = new Capabilities();
				
				packet.Capabilities.Fast = true;
				
				sendPacket(packet, true, secure);
			}
		} else {
			fireReady(false);
		}
	}
	
	private void handleUpdate(Packet input) {
		Log.d(TAG, "HandleUpdate");
		
		// Replaces the whole capabilities object, so later isFast and support checks use the new
		// values.
		if (input.Capabilities != null) {
			capabilities = input.Capabilities;
		}		
	}
	
	private void handleReady(Packet input) {
		Log.d(TAG, "HandleReady");

		// The hash request is sent before listeners learn that the connection is ready.
		if (isSyncSupported()) {
			fetchHash();
		}
		
		fireReady(true);
	}
	
	private void handleRemotes(Packet input) {
		Log.d(TAG, "HandleRemotes");
		
		if (input.Remotes != null) {
			cache.putRemotes(getSessionId(), input.Remotes);
		}

		// Listeners get the list even when the reply had none, reflecting whatever is cached.
		fireRemotes(getRemotes());
	}
	
	private void handleLayout(Packet input) {
		Log.d(TAG, "HandleLayout");
		
		if (input.ID != null && input.Layout != null) {
			cache.putLayout(input.ID, input.Layout);
			
			fireLayout(input.ID, input.Layout);
			
			// Moves the sync queue forward after each stored layout. A reply without an ID or a
			// layout does not move it.
			syncNextLayout();
		}
	}

	private void handleState(Packet input) {
		Log.d(TAG, "HandleState");
		
		if (input.ID != null && input.Layout != null) {
			fireState(input.ID, input.Layout);
		}
	}
	
	private void handleAction(Packet input) {
		Log.d(TAG, "HandleAction");
		
		if (input.ID != null && input.Layout != null && input.Layout.Controls != null) {
			for (Control control : (Iterable<Control>) input.Layout.Controls) {
				if (control.OnAction != null) {
					fireAction(input.ID, control.OnAction);
				}
			}
		}
	}

	private void handleLoad(Packet input) {
		Log.d(TAG, "HandleLoad");

	    if (input.ID != null && input.Layout != null) {
	    	cache.putLayout(input.ID, input.Layout);
	    }
		
		// Listeners are notified even when the reply had no layout, using whatever is cached for
		// that ID, which may be null.
		fireLayout(input.ID, getLayout(input.ID));
	}
	
	private void processPendingUri(boolean ready) {
		// A URI extra replaces any earlier pending URI. A URI whose handling returns false stays
		// pending for the next ready or status report, while the intent is always consumed.
		if (intent != null && intent.hasExtra(UriExtra)) {
			uri = Uri.parse(intent.getStringExtra(UriExtra));
		}
		
		if (uri != null && handleUri(uri, ready)) {
			uri = null;
		}

		intent = null;
	}
	
	/**
	 * Returns true when the URI is finished with, whether handled or ignored, and false when it
	 * must be retried later. Only the "ur" scheme is acted on, and the host chooses the target
	 * through UriHost.
	 */
	private boolean handleUri(Uri uri, boolean connected) {
		if (uri.getScheme().equalsIgnoreCase("ur")) {
			String user = uri.getUserInfo();
			
			if (user != null) {
				Server current = ServerEditor.getCurrentServer(this);
				Server login = ServerEditor.findServer(this, user);
				
				// Switch to the server named in the URI first; the URI is handled once reconnected
				if (login != null && !current.equals(login)) {
					handler.post(new ServerSwitchRunnable(this, login));

					ServerEditor.selectServer(this, login);					

					return false;
				}
			}
			
			UriHost host;
			try {
				host = UriHost.valueOf(uri.getHost().toUpperCase());
			} catch (IllegalArgumentException e) {
				// Unknown hosts are discarded, not retried.
				return true;
			}
			
			List<String> path = uri.getPathSegments();
			
			// With no path segments only the screen hosts open an activity. SERVER, REMOTE and
			// DEVICE need at least one segment; other host and path combinations fall through to
			// true.
			if (path.size() == 0) {
				switch (host) {
					case HOME: {
						startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					}
					case DIAG: {
						startActivity(new Intent(this, StatusActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					}
					case PREF:
						startActivity(new Intent(this, PreferencesActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					case HELP: {
						startActivity(new Intent(this, HelpActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					}
					case SERVERS: {
						startActivity(new Intent(this, ServersActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					}
					case REMOTES: {
						startActivity(new Intent(this, RemotesActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					}
				}
			} else if (path.size() >= 1) {
				switch (host) {
					case SERVER: {
						return handleServerUri(uri, connected);
					}
					case REMOTE: {
						return handleRemoteUri(uri, connected);
					}
					case DEVICE: {
						return handleDeviceUri(uri, connected);
					}
				}
			}
		}
		
		return true;
	}
	
	private boolean handleServerUri(Uri uri, boolean connected) {
		List<String> path = uri.getPathSegments();
		
		if (path.size() > 0) {
			// The first segment names the server, and an unknown name is ignored.
			Server server = ServerEditor.findServer(this, path.get(0));
			
			if (server != null) {
				ServerEditor.selectServer(this, server);
			}
		}
		
		return true;
	}
	
	private boolean handleRemoteUri(Uri uri, boolean connected) {
		List<String> path = uri.getPathSegments();
		
		// One segment opens the remote, and two or more treat the second as an action name. An
		// unknown remote is dropped.
		Remote remote = IntentHandler.findRemote(this, path.get(0));
		
		if (remote != null) {
			if (path.size() >= 2) {
				return handleRemoteActionUri(uri, connected);
			}
			
			IntentHandler.openRemote(this, remote.ID, true);
		}
		
		return true;
	}
	
	private boolean handleRemoteActionUri(Uri uri, boolean connected) {
		List<String> path = uri.getPathSegments();
		
		Remote remote = IntentHandler.findRemote(this, path.get(0));
		
		// While disconnected the URI activity is shown and false keeps the URI pending, so the
		// action is sent on the next ready or status report.
		if (!connected) {
			startActivity(new Intent(this, UriActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			Action action = new Action(path.get(1), remote.ID);
			
			for (int i = 2; i < path.size(); i++) {
				action = action.put(null, path.get(i));
			}
			
			for (String key : (Set<String>) UriParams.getQueryParameterNames(uri)) {
				action = action.put(key, uri.getQueryParameter(key));
			}

			// Sent with a null packet ID and session; the remote's ID travels only in the Action.
			sendAction(null, action, null);
			
			return true;
		}
		
		return false;
	}
	
	private boolean handleDeviceUri(Uri uri, boolean connected) {
		List<String> path = uri.getPathSegments();
		
		if (path.size() > 0) {
			// The first segment becomes the action name and gets an "@" prefix when passed on, and
			// query parameters become its extras. Later segments are ignored.
			Action action = new Action(path.get(0), null);
			
			for (String key : (Set<String>) UriParams.getQueryParameterNames(uri)) {
				action = action.put(key, uri.getQueryParameter(key));
			}
			
			IntentHandler.launchAction(this, null, "@" + action.Name, action.Extras, true);
		}
		
		return true;
	}
	
	/**
	 * Runs on every handled intent, so the same listeners can be notified again without a new
	 * attach.
	 */
	private void notifyAttached() {
		Log.d(TAG, "FireAttached");
		
		if (attachedListener != null) {
			attachedListener.onAttached(this);
		}
		
		if (statusListener != null) {
			statusListener.onBackendAttached(this);
		}
	}
	
	protected void fireReceived(Packet packet) {
		Log.d(TAG, "FireReceived");
		
		// Each fire method posts a runnable to the Handler, so listener code runs on the Handler's
		// thread instead of the caller's.
		handler.post(new ReceivedRunnable(this, packet));
	}
	
	protected void fireReady(boolean success) {
		Log.d(TAG, "FireReady");
		
		handler.post(new ReadyRunnable(this, success));
		handler.post(new ReadyStatusRunnable(this, success));
		
		// The pending URI is processed directly in this call with the same outcome that was posted
		// to listeners.
		processPendingUri(success);
	}

	protected void fireProgress(String state, int downloaded, int required) {
		Log.d(TAG, "FireProgress");

		handler.post(new ProgressRunnable(this, state, downloaded, required));
	}

	protected void fireStatusChanged(boolean connected) {
		Log.d(TAG, "FireStatusChanged");

		handler.post(new StatusChangedRunnable(this, connected));
		
		processPendingUri(connected);
	}
	
	protected void fireHandshake(boolean success) {
		Log.d(TAG, "FireHandshake");

		handler.post(new HandshakeRunnable(this, success));
	}
	
	protected void fireRemotes(ArrayList remotes) {
		Log.d(TAG, "FireRemotes");

		handler.post(new RemotesRunnable(this, remotes));
	}
	
	protected void fireLayout(String id, Layout layout) {
		Log.d(TAG, "FireLayout");

		handler.post(new LayoutRunnable(this, id, layout));
	}	
	
	protected void fireState(String id, Layout layout) {
		Log.d(TAG, "FireState");

		handler.post(new StateRunnable(this, id, layout));
	}
	
	protected void fireAction(String id, Action action) {
		Log.d(TAG, "FireAction");

		handler.post(new ActionRunnable(this, id, action));
	}
	
	final boolean isAttached() {
		// Requires both a registered listener and an intent handled since the last attach or
		// detach.
		return attachedListener != null && attached;
	}
}
