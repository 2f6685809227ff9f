/*
 * Gives screens a handle on the one shared BackendService instance. The static helpers act on that
 * instance directly: start it with an intent or URI, reconnect it, or stop it. An instance
 * attaches one BackendListener and an optional SessionListener to the service, starts connecting,
 * and records that it is bound. unbind later detaches the same two listeners.
 */
package app.session;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the connection with the remote backend via {@code BackendService}
 */
public class BackendConnection
{
	// -- Properties
	private Context         context;    // context
	private BackendListener  listener;    // activity
	private SessionListener callback;    // callback
	private boolean         bound;      // binding state
	private BackendService  backend;    // backend service

	// -- Intent
	public static void startWithIntent(Context context, Intent intent)
	{
		String.format("start: intent=%s", intent.toString());
		BackendService.getInstance(context).handleIntent(intent);
	}

	public static void startWithUri(Context context, String intentUri)
	{
		String.format("start: uri=%s", intentUri);
		// The URI travels as the "URI" extra of an otherwise empty intent.
		Intent intent = new Intent().putExtra("URI", intentUri);
		startWithIntent(context, intent);
	}

	// -- System
	public static void reconnect(Context context)
	{
		// Dropping the transport first means connectNow builds a new one.
		BackendService.getInstance(context).disconnectNow();
		BackendService.getInstance(context).connectNow();
	}

	public static void disconnect(Context context)
	{
		// Stopped rather than only dropped, so the drop is not retried as a lost connection.
		BackendService.getInstance(context).stop();
	}

	// -- Lifecycle
	public BackendConnection(Context context)
	{
		this.context = context;
		listener = null;
		callback = null;
		bound = false;
		backend = BackendService.getInstance(context);
	}

	public void bind(BackendListener listener)
	{
		// The callback is null, so only the listener is attached.
		bindWithCallback(listener, null);
	}

	public void bindWithCallback(BackendListener listener, SessionListener callback)
	{
		this.listener = listener;
		this.callback = callback;

		if (this.listener != null)
		{
			backend.bind(this.listener);
		}

		if (this.callback != null)
		{
			backend.getPacketHandler().addListener(this.callback);
		}

		// Connects and marks the instance bound even when both listeners are null.
		backend.connectNow();
		bound = true;
	}

	public boolean isBound()
	{
		return this.bound;
	}

	public void unbind()
	{
		// Does nothing before a bind, and a second unbind is a no-op.
		if (isBound() == true)
		{
			if (backend != null)
			{
				if (callback != null)
					backend.getPacketHandler().removeListener(callback);

				if (listener != null)
					backend.unbind(listener);
			}

			bound = false;
		}
	}
}
