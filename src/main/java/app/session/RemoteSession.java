package app.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Capabilities;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.LayoutList;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.backend.data.Remotes;
import com.dorronex.v3.remoteheads.RemoteHeadService;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;
import cache.RemotesCache;
import features.Features;
import app.remote.AesHelper;
import app.uri.UriRouter;
import app.util.AppUtil;
import app.util2.AppLog;
import app.util2.Prefs;
import app.utils.IntentFactory;

import java.util.ArrayList;
import java.util.UUID;

public class RemoteSession
{
	private Context mContext;
	private BackendService mTransport;
	private Handler mHandler;
	private ArrayList<SessionListener> mListeners;
	private boolean mHasListeners;
	private String mSession;
	private Capabilities mCapabilities;
	private String mPlatform;
	private Capabilities mDefaultCapabilities;
	private boolean mEncrypted;
	private boolean mAuthenticated;
	private RemotesCache mRemoteCache;

	private LayoutList mPendingLayouts;
	private Object mLayoutLock;
	private Integer mRemotesHash;
	private boolean mRemotesPending;

	private Uri mPendingUri;
	private boolean mPendingUriReport;

	private String mPassword;
	private String mClientNonce;

	private UriRouter mUriHandler;
	private String mSource;

	public RemoteSession(Context context, BackendService transport)
	{
		mContext = context;
		mTransport = transport;
		// The Handler is bound to the looper of the constructing thread, so the session must be
		// built on a thread that has one. All listener callbacks run on that thread.
		mHandler = new Handler();
		mListeners = new ArrayList<SessionListener>();

		mUriHandler = new UriRouter(mContext, mHandler, this);

		mDefaultCapabilities = new Capabilities();
		mDefaultCapabilities.Actions = true;
		mDefaultCapabilities.Sync = true;
		mDefaultCapabilities.Grid = true;
		mDefaultCapabilities.Fast = false;
		mDefaultCapabilities.Loading = true;
		mDefaultCapabilities.Encryption2 = true;

		mRemoteCache = new RemotesCache(mContext);

		mPendingLayouts = null;
		mLayoutLock = new Object();
		mRemotesHash = null;
		mRemotesPending = false;
		mPlatform = "unknown";

		mPassword = "";
		mClientNonce = "";
	}

	/**
	 * Determines if session has some listeners
	 * @return True if session has some listeners
	 */
	private boolean hasListenersFlag()
	{
		return mHasListeners;
	}

	/**
	 * Notify all listeners about received packet
	 */
	protected void notifyReceived(final Packet packet)
	{
		// Each callback checks the listener flag again when it runs. Callbacks already posted are
		// dropped only if every listener has been removed in the meantime.
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnReceived(packet);
				}
			});
	}

	/**
	 * Notify all listeners about handshake process
	 */
	protected void notifyHandshake(final boolean success)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnHandshake(success);
				}
			});
	}

	/**
	 * Notify all listeners about progress status update
	 */
	protected void notifyProgress(final String message, final int progress, final int max)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnProgress(message, progress, max);
				}
			});
	}

	/**
	 * Notify all listeners about change of authentication status
	 */
	protected void notifyAuthenticate(final boolean authenticated)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnAuthenticate(authenticated);
				}
			});

		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnStatusChanged(authenticated);
				}
			});

		// Each status change retries a pending URI, and the authentication result decides whether
		// failures are reported.
		handlePendingUri(authenticated);
	}

	protected void notifyStatusChanged(final boolean authenticated)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnStatusChanged(authenticated);
				}
			});

		handlePendingUri(authenticated);
	}

	protected void notifyLayout(final String remoteId, final Layout layout)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnLayout(remoteId, layout);
				}
			});

	}

	protected void notifyAction(final String remoteId, final Action action)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnAction(remoteId, action);
				}
			});
	}

	protected void notifyState(final String remote, final Layout current)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnState(remote, current);
				}
			});
	}

	protected void notifyRemotes(final ArrayList remotes)
	{
		for(final SessionListener listener : mListeners)
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(hasListenersFlag())
						listener.OnRemotes(remotes);
				}
			});
	}

	/**
	 * Get backend service
	 * @return Backend service
	 */
	public BackendService getTransport()
	{
		return mTransport;
	}

	public long getLastUpdate()
	{
		return mRemoteCache.getCacheSizeKb();
	}

	/**
	 * Determines if Remote server claims that it supports sync mechanism
	 * @return True if server supports sync
	 */
	public boolean supportsSync()
	{
		return mCapabilities != null && mCapabilities.Sync != null && mCapabilities.Sync;
	}

	/**
	 * Determines if Remote server claims that it supports advanced and grid controls
	 * @return True if server supports grid
	 */
	public boolean supportsGrid()
	{
		return mCapabilities != null && mCapabilities.Grid != null && mCapabilities.Grid;
	}

	/**
	 * Determines if Remote server claims that it supports actions
	 * @return True if server supports actions
	 */
	public boolean supportsActions()
	{
		return mCapabilities != null && mCapabilities.Actions != null && mCapabilities.Actions;
	}

	/**
	 * Determines if Remote server claims that it supports loading individual remotes
	 * @return True if server supports loading
	 */
	public boolean supportsLoading()
	{
		return mCapabilities != null && mCapabilities.Loading != null && mCapabilities.Loading;
	}

	// /*** CONNECTION ***/

	/**
	 * Request performing handshake in order to perform authentication
	 */
	public void setConnected(final boolean connected)
	{
		if(connected)
		{
			if(!mAuthenticated)
			{
				// A fresh nonce for every handshake; handleHandshake mixes it into the password
				// proof.
				mClientNonce = UUID.randomUUID().toString();

				// action code 0: handshake
				Packet packet = new Packet();
				packet.Action = (byte) 0;
				packet.Request = (byte) 0;
				packet.Version = 10;
				packet.Password = mClientNonce;
				packet.Platform = "android";
				sendPacket(packet, false, false);
			}
			else
				notifyStatusChanged(true);
		}
		else
		{
			// Disconnecting clears authentication and encryption so the next connect starts a new
			// handshake. It also drops any half-finished layout sync.
			mAuthenticated = false;
			mEncrypted = false;

			mPendingLayouts = null;
			mRemotesPending = false;

			notifyStatusChanged(false);
		}
	}

	/**
	 * Schedule full remotes synchronization, this will be performed in background thread
	 * after calling this method and will continue to fetch all layouts in background
	 */
	public void scheduleRemotesSync()
	{
		// Only one sync runs at a time. The flag is cleared when the layout queue drains or on
		// disconnect.
		if(!mRemotesPending)
		{
			mRemotesPending = true;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					requestSync();
				}
			}).start();
		}
	}

	public boolean usesEncryption2()
	{
		return mCapabilities!= null && mCapabilities.Encryption2 != null && mCapabilities.Encryption2;
	}

	public boolean usesClientNonce()
	{
		return mCapabilities!= null && mCapabilities.ClientNonce != null && mCapabilities.ClientNonce;
	}

	/**
	 * Requests a sync check when the server supports sync, otherwise fetches the remotes
	 */
	public void refreshRemotes()
	{
		if(supportsSync())
			requestSyncCheck();
		else
			fetchRemotes();
	}

	/**
	 * Request synchronization check
	 */
	public void requestSyncCheck()
	{
		Packet packet = new Packet();
		packet.Request = (byte) 10;
		packet.Action = (byte) 10;
		send(packet);
	}

	/**
	 * Requests layout fetching
	 */
	private void fetchNextLayout()
	{
		Layout layout = null;
		// Layouts are fetched one at a time, and each layout reply (action 8) pulls the next. Once
		// the queue is empty, the sync is marked finished.
		synchronized(mLayoutLock)
		{
			if(mPendingLayouts != null && mPendingLayouts.size() > 0)
				layout = mPendingLayouts.remove(0);
			else
				clearPendingRemotes();
		}

		if(layout != null)
			fetchLayout(layout.ID);
	}

	/**
	 * Clears the pending flag and stores the received remotes hash
	 */
	private void clearPendingRemotes()
	{
		mRemotesPending = false;
		// The remotes hash is saved only after every queued layout has arrived. An interrupted
		// sync keeps the old hash, so the next hash check syncs again.
		if(mRemotesHash != null)
			Prefs.setHash(mContext, getHostId(), mRemotesHash);
	}

	/**
	 * Request layout by id
	 * @param remoteId Layout ID to fetch
	 */
	public void fetchLayout(String remoteId)
	{
		Layout cachedLayout = mRemoteCache.getLayout(remoteId);
		// Sends the cached layout's hash when there is one, otherwise null.
		if(cachedLayout == null)
			fetchLayoutHash(remoteId, null);
		else
			fetchLayoutHash(remoteId, cachedLayout.Hash);
	}

	/**
	 * Request layout by id
	 * @param remoteId Layout if to fetch
	 * @param hash Expected hash
	 */
	public void fetchLayoutHash(String remoteId, Integer hash)
	{
		Packet packet = new Packet();
		packet.Request = (byte) 8;
		packet.Action = (byte) 8;
		packet.ID = remoteId;
		packet.Layout = new Layout();
		packet.Layout.Hash = hash;
		send(packet);
	}

	/**
	 * Request state
	 * @param remoteId Layout ID for which state will be received
	 */
	public void requestState(String remoteId)
	{
		Packet packet = new Packet();
		packet.Request = (byte) 5;
		packet.Action = (byte) 5;
		packet.ID = remoteId;
		send(packet);
	}

	/**
	 * Request load of a remote
	 * @param remoteId Layout Id to load
	 */
	public void loadRemote(String remoteId, Integer hash, String platform)
	{
		Packet packet = new Packet();
		packet.Request = (byte) 3;
		packet.Action = (byte) 3;
		packet.Destination = platform;
		packet.ID = remoteId;
		packet.Layout = new Layout();
		packet.Layout.Hash = hash;
		send(packet);
	}

	/**
	 * Request unload of a remote
	 * @param remoteId Layout Id to unload
	 */
	public void unloadRemote(String remoteId, String platform)
	{
		final String serviceRemote = RemoteHeadService.activeRemoteName;
		// The remote shown by RemoteHeadService is never unloaded.
		if(serviceRemote != null && serviceRemote.equals(remoteId))
			return;

		Packet packet = new Packet();
		packet.Action = (byte) 4;
		packet.Request = (byte) 4;
		packet.Destination = platform;
		packet.ID = remoteId;
		send(packet);
	}


	/**
	 * Request fetch of remotes
	 */
	public void fetchRemotes()
	{
		Remotes remotes = mRemoteCache.getRemotes(getHostId());
		if(remotes == null)
			fetchRemotesHash(null);
		else
			fetchRemotesHash(remotes.Hash);

	}

	/**
	 * Request fetching of a list of remotes with expected hash.
	 *
	 * @param hash Hash used for optimisation.
	 */
	public void fetchRemotesHash(Integer hash)
	{
		Packet packet = new Packet();
		packet.Request = (byte) 2;
		packet.Action = (byte) 2;
		packet.Remotes = new Remotes();
		packet.Remotes.Hash = hash;
		send(packet);
	}

	/**
	 * Requests synchronization, pending layouts will be requests
	 */
	private void requestSync()
	{
		Packet request = new Packet();
		request.Request = (byte) 9;
		request.Action = (byte) 9;

		// The request carries the hash of the cached remote list and of each cached layout.
		// Layouts with no cached copy or no hash are left out.
		Remotes oldRemotes = mRemoteCache.getRemotes(getHostId());
		if(oldRemotes != null)
		{
			request.Remotes = new Remotes();
			request.Remotes.Hash = oldRemotes.Hash;

			if(oldRemotes.Remotes != null)
			{
				request.Layouts = new LayoutList();
				for(Remote remote : oldRemotes.Remotes)
				{
					Layout layout = mRemoteCache.getLayout(remote.ID);
					if(layout == null || layout.Hash == null)
						continue;

					Layout rq = new Layout();
					rq.ID = remote.ID;
					rq.Hash = layout.Hash;
					request.Layouts.add(rq);

				}
			}
		}

		send(request);
	}

	private void send(Packet packet)
	{
		sendIfAuthenticated(packet, false);
	}

	private void sendIfAuthenticated(Packet packet, boolean useQueue)
	{
		// Without authentication the packet is discarded without notice.
		if(mAuthenticated)
			sendPacket(packet, useQueue, mEncrypted);
	}
	/**
	 * Performs an action.
	 *
	 * @param action Action to execute.
	 */
	public void performAction(String ID, Action action, String platform)
	{
		performActionInternal(ID, action, platform, false);

	}

	/**
	 * Performs an action.
	 */
	public void performActionInternal(String ID, Action action, String platform, boolean direct)
	{
		// Direct calls skip analytics and ask for queued sending, which sendPacket honours only in
		// fast mode.
		if(!direct)
			Analytics.trackEvent(mContext, AnalyticsEvent.ACTION);

		Control control = new Control();
		// The action is sent both as Run and wrapped in a single control of type 8.
		control.Type = (byte) 8;
		control.OnAction = action;

		Packet packet = new Packet();
		packet.ID = ID;
		packet.Action = (byte) 7;
		packet.Request = (byte) 7;
		packet.Destination = platform;
		packet.Run = action;
		packet.Layout = new Layout();

		packet.Layout.Controls = new ControlList();
		packet.Layout.Controls.add(control);


		sendIfAuthenticated(packet, direct);

	}

	// /*** DATA ***/

	/**
	 * Gets available remotes.
	 *
	 * @return Available remotes.
	 */
	public ArrayList getRemotes()
	{
		// Base remotes, when present, replace the host's own list entirely.
		Remotes remotes = mRemoteCache.getBaseRemotes();
		if(remotes != null && remotes.Remotes != null)
			return remotes.Remotes;

		remotes = mRemoteCache.getRemotes(getHostId());
		if(remotes != null)
			return remotes.Remotes;

		return null;
	}

	/**
	 * Gets available remotes for current host. ie. remotes for current connected host where base remotes
	 * are not taken into consideration
	 */
	public ArrayList getLocalRemotes()
	{
		Remotes remotes = mRemoteCache.getRemotes(getHostId());
		if(remotes != null)
			return  remotes.Remotes;

		return null;
	}

	/**
	 * Gets current host id.
	 *
	 * @return host id
	 */
	public String getHostId()
	{
		return mTransport.currentHostName();
	}

	/**
	 * Find remote by id, searches in cache and composite remotes.
	 *
	 * @param remoteId Layout Id.
	 * @return Remote with selected id if it exists.
	 */
	public Remote findRemote(String remoteId)
	{
		ArrayList remotes = getRemotes();
		if(remotes != null)
		{
			for(Remote remote : (ArrayList<Remote>) remotes)
				if(remote.ID.equalsIgnoreCase(remoteId))
					return remote;
		}
		return null;
	}

	/**
	 * Find a remote by id or part of name
	 */
	public Remote findRemoteByName(String name)
	{
		ArrayList<Remote> remotes = getRemotes();
		if(remotes == null)
			return null;

		// Matches are tried in order of exact id, exact name, name substring, then author
		// substring, all ignoring case. The first hit wins.
		for(Remote remote : remotes)
			if(remote.ID.equalsIgnoreCase(name))
				return remote;

		for(Remote remote : remotes)
			if(remote.Name.equalsIgnoreCase(name))
				return remote;

		for(Remote remote : remotes)
			if(remote.Name.toLowerCase().contains(name.toLowerCase()))
				return remote;

		for(Remote remote : remotes)
			if(remote.Author.toLowerCase().contains(name.toLowerCase()))
				return remote;

		return null;
	}

	/**
	 * Gets cached remote with provided remoteId
	 * @return Layout Id
	 */
	public Layout getLayout(String remoteId)
	{
		return mRemoteCache.getLayout(remoteId);
	}

	/**
	 * Gets connected platform.
	 * @return Connected platform.
	 */
	public String getPlatform()
	{
		return mPlatform == null ? "unknown" : mPlatform;
	}

	public void clearCache()
	{
		Prefs.resetHashes(mContext);
		mRemoteCache.clear();
	}

	public void clearStore()
	{
		Prefs.resetHashes(mContext);
		mRemoteCache.clearUserCache();
	}

	public boolean hasFastCapability()
	{
		// True when the server reported Fast at all, whatever its value.
		return mCapabilities != null && mCapabilities.Fast != null;
	}

	/**
	 * Determines if current server supports fast connection mode
	 * @return True if supports fast connection
	 */
	public boolean isFastMode()
	{
		// With no Fast capability reported, fast mode is assumed.
		return hasFastCapability() ? mCapabilities.Fast : true;
	}

	public boolean isEncrypted()
	{
		return mEncrypted;
	}


	/*** ADDITIONAL ***/

	/**
	 * Determines if data either user remotes or base remotes are currently fetched
	 */
	public boolean isFetching()
	{
		return mRemotesPending;
	}

	public void onDownloadProgress(int bytesRead, int contentLength)
	{
		// Real progress is reported only above 102,400 bytes; smaller downloads report 0 of 0.
		if(contentLength > 1024 * 100)
			notifyProgress("Downloading...", bytesRead, contentLength);
		else
			notifyProgress("Downloading...", 0, 0);
	}


	/**
	 * Determines if session is authenticated
	 */
	public boolean isAuthenticated()
	{
		return mAuthenticated;
	}

	/**
	 * Determines if connected with business license
	 * @return True if connected with business license
	 */
	public boolean isBusiness()
	{
		return mCapabilities != null && mCapabilities.Business != null && mCapabilities.Business;
	}

	/**
	 * True when the connected server lacks grid or actions support, that is, an older server.
	 */
	public boolean needsServerUpdate()
	{
		if(!mTransport.isConnected())
			return false;

		return !supportsGrid() || !supportsActions();
	}

	public boolean isConnected()
	{
		return mTransport.isConnected();
	}

	public String getSession()
	{
		return mSession;
	}

	public String getSource()
	{
		return mSource;
	}

	/**
	 * Register a remote session listener
	 * @param listener Listener to register
	 */
	public void addListener(SessionListener listener)
	{
		if(listener != null && !mListeners.contains(listener))
			mListeners.add(listener);
		mHasListeners = true;
	}

	/**
	 * Unregisters a remote session listener
	 *
	 * @param listener Listener to unregister
	 */
	public void removeListener(SessionListener listener)
	{
		if(listener != null && mListeners.contains(listener))
			mListeners.remove(listener);

		if(mListeners.size() == 0)
			mHasListeners = false;
	}

	/**
	 * Entry point for packets received from the backend service
	 *
	 * @param packet Incoming packet
	 */
	public void onPacket(Packet packet)
	{
		dispatchPacket(packet);
	}

	/**
	 * Processes incoming packet
	 *
	 * @param packet Incoming packet
	 */
	private synchronized void dispatchPacket(final Packet packet)
	{
		if(packet.Action == null)
		{
			// Keep-alive packets carry no action and are dropped quietly; other packets without an
			// action are logged.
			if(packet.KeepAlive == null)
				AppLog.log(mContext, "Packet without action.");
			return;
		}

		// Before authentication only handshake (0) and security (1) replies are handled. Every
		// other packet is dropped without notifying listeners.
		if(!mAuthenticated)
		{
			switch(packet.Action)
			{
				case 0:
					handleHandshake(packet);
					break;

				case 1:
					handleSecurity(packet);
					break;
			}
		}
		else
		{
			switch(packet.Action)
			{
				case 11:
					handleCapabilities(packet);
					break;

				case 2:
					handleRemotes(packet);
					break;

				case 3:
					handleLayoutFetch(packet);
					break;

				case 8:
					handleLayoutPacket(packet);
					break;

				case 7:
					handleActions(packet);
					break;

				case 5:
					handleState(packet);
					break;

				case 9:
					handleRemotesList(packet);
					break;
				case 10:
					handleHashCheck(packet);
					break;
			}
			// After authentication, listeners receive every packet after its handler has run,
			// including actions not handled above.
			notifyReceived(packet);
		}
	}

	private void startUri(Uri uri)
	{
		UriRouter.UriResult result = mUriHandler.handleUri(uri, false);

		if(result != UriRouter.UriResult.Success)
		{
			// A URI that could not be handled yet is kept and retried on the next status change.
			// The report flag allows that first retry to open the URI activity.
			mPendingUri = uri;
			mPendingUriReport = true;
		}
	}

	private void handlePendingUri(boolean report)
	{
		if(mPendingUri != null)
		{
			UriRouter.UriResult result = mUriHandler.handleUri(mPendingUri, report);

			switch(result)
			{
				case Success:
					AppUtil.onUriHandled(mContext);
					mPendingUri = null;
					break;

				case NotReady:
				{
					if(mPendingUriReport)
					{
						Intent intent = IntentFactory.uriActivityIntent(mContext);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
					break;
				}

				case Error:
				{
					if(mPendingUriReport)
					{
						Intent intent = IntentFactory.uriActivityIntent(mContext);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("Error", mPendingUri.toString());
						mContext.startActivity(intent);
					}
					break;
				}
			}

			// Only the first retry after startUri can report. NotReady and Error keep the URI
			// pending for later silent retries.
			mPendingUriReport = false;
		}
	}


	public void handleIntent(Intent intent)
	{
		if(intent == null)
			return;
		if(intent.hasExtra("URI"))
		{
			String uriString = intent.getStringExtra("URI");
			startUri(Uri.parse(uriString));
			return;
		}
	}

	private void handleHashCheck(Packet packet)
	{
		int hash = Prefs.getHash(mContext, getHostId());

		// A missing server hash, or one differing from the stored hash, starts a full sync.
		if(packet.Hash == null || hash != packet.Hash)
			scheduleRemotesSync();
	}

	private void handleActions(Packet packet)
	{
		if(packet.ID == null)
			return;

		if(packet.Run != null)
		{
			notifyAction(packet.ID, packet.Run);
		}
		else if(packet.Layout != null && packet.Layout.Controls != null)
			for(Control control : packet.Layout.Controls)
				if(control.OnAction != null)
					notifyAction(packet.ID, control.OnAction);
	}

	private void handleLayoutPacket(Packet packet)
	{
		if(packet.ID == null || packet.Layout == null)
			return;

		mRemoteCache.putLayout(packet.ID, packet.Layout);
		notifyLayout(packet.ID, packet.Layout);

		fetchNextLayout();
	}

	private void handleLayoutFetch(Packet packet)
	{
		if(packet.ID == null)
			return;

		if(packet.Layout != null)
		{
			mRemoteCache.putLayout(packet.ID, packet.Layout);
			// Listeners get the layout read back from the cache. A reply without a layout notifies
			// with null.
			notifyLayout(packet.ID, getLayout(packet.ID));
		}
		else
			notifyLayout(packet.ID, null);
	}

	private void handleRemotesList(Packet packet)
	{
		if(packet.Remotes != null)
		{
			mRemoteCache.putRemotes(getHostId(), packet.Remotes);
			notifyRemotes(getRemotes());
		}

		synchronized(mLayoutLock)
		{
			// Each sync reply discards any older queue and records the hash to save once its
			// layouts have arrived.
			mPendingLayouts = null;
			mRemotesHash = packet.Hash;
		}
		if(packet.Layouts != null && packet.Layouts.size() > 0)
		{
			synchronized(mLayoutLock)
			{
				mPendingLayouts = packet.Layouts;
			}
			// When the reply lists no layouts, the sync finishes at once and the hash is saved.
			fetchNextLayout();
		}
		else
			clearPendingRemotes();

	}

	private void handleRemotes(Packet packet)
	{
		if(packet.Remotes != null)
			mRemoteCache.putRemotes(getHostId(), packet.Remotes);
		// Listeners are notified even when the reply carried no remotes.
		notifyRemotes(getRemotes());
	}

	private void handleState(Packet packet)
	{
		if(packet.Layout != null && packet.ID != null)
			notifyState(packet.ID, packet.Layout);
	}

	private void handleHandshake(Packet packet)
	{
		// The handshake counts as successful only when the reply carries version 1, though the
		// request sends version 10. Password, session, capabilities, platform and source are
		// stored from the reply even when it fails.
		boolean success = packet.Version != null && packet.Version == 1;
		mPassword = packet.Password;
		mSession = packet.Session;
		mCapabilities = packet.Capabilities;
		mPlatform = packet.Platform;
		mSource = packet.Source;

		Analytics.trackEvent(mContext, AnalyticsEvent.CONNECTED, AnalyticsParam.PLATFORM, mPlatform);

		Features.setBusiness(isBusiness());
		notifyHandshake(success);

		if(success)
		{
			// action code 1: security / authentication
			Packet authenticate = new Packet();
			authenticate.Action = (byte) 1;
			authenticate.Request = (byte) 1;

			final ConnectionInfo info = Prefs.getHostEntry(mContext);
			final String password = mPassword + info.port;
			// The proof is the SHA-256 hex of the server salt plus the password that the server
			// screen and discovery keep in the host's port field, plus the
			// nonce from setConnected when the server advertises ClientNonce. So setConnected must
			// run before this reply arrives.
			final String secPassword = usesClientNonce() ? password + mClientNonce : password;

			authenticate.Password = AesHelper.sha256Hex(secPassword);

			// The default capabilities are offered only to a server that sent capabilities of its
			// own.
			if(mCapabilities != null)
				authenticate.Capabilities = mDefaultCapabilities;

			// This goes unencrypted through sendPacket directly, because send would drop it while
			// mAuthenticated is still false.
			sendPacket(authenticate, false, false);
		}
	}

	private void handleSecurity(Packet packet)
	{
		// security 0 means an encrypted session, 1 a plain one; anything else is rejected
		if(packet.Security != null && (packet.Security == 0 || packet.Security == 1))
		{
			// mAuthenticated must be set before handleAuthenticated, or the sync check it sends
			// would be dropped by sendIfAuthenticated.
			mAuthenticated = true;
			mEncrypted = packet.Security == 0;
			handleAuthenticated(packet);

			if(hasFastCapability())
			{
				Packet capPacket = new Packet();
				capPacket.Session = mSession;
				capPacket.Action = (byte) 11;
				capPacket.Request = (byte) 11;
				capPacket.Capabilities = new Capabilities();
				capPacket.Capabilities.Fast = true;
				// This goes straight to the transport, queued and carrying the session id, without
				// the fast-mode check in sendPacket.
				mTransport.sendPacket(capPacket, true, mEncrypted);
			}
		}
		else
			notifyAuthenticate(false);
	}

	private void handleAuthenticated(Packet packet)
	{
		if(supportsSync())
			requestSyncCheck();
		notifyAuthenticate(true);
	}

	private void handleCapabilities(Packet packet)
	{
		if(packet.Capabilities != null)
			mCapabilities = packet.Capabilities;
	}

	private void sendPacket(Packet packet, boolean queue, boolean encrypt)
	{
		if(queue)
		{
			// Queuing requires fast mode and then carries the session id. Otherwise the packet is
			// sent immediately.
			if(isFastMode())
				packet.Session = mSession;
			else
				queue = false;
		}

		mTransport.sendPacket(packet, queue, encrypt);
	}
}
