package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the device's networks and reports on the main thread whether any is up. Registering
 * reports true at once for a network that is already up. Each watch holds a system callback until
 * unwatch is called.
 */
public class ConnectivityWatcher
{
	private final ConnectivityManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<Network> networks = new HashSet<Network>();
	private final ConnectivityManager.NetworkCallback callback;
	private boolean connected;

	private ConnectivityWatcher(Context context, final ConnectivityListener listener)
	{
		manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		callback = new ConnectivityManager.NetworkCallback()
		{
			@Override
			public void onAvailable(Network network)
			{
				update(network, true, listener);
			}

			@Override
			public void onLost(Network network)
			{
				update(network, false, listener);
			}
		};
	}

	public static ConnectivityWatcher watch(Context context, ConnectivityListener listener)
	{
		ConnectivityWatcher watcher = new ConnectivityWatcher(context, listener);
		watcher.manager.registerNetworkCallback(new NetworkRequest.Builder().build(), watcher.callback);
		return watcher;
	}

	/**
	 * Stops the reports; a report already posted is dropped too.
	 */
	public void unwatch()
	{
		manager.unregisterNetworkCallback(callback);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Called on the system's callback thread; the listener hears only changes of "any network up".
	 */
	private void update(final Network network, final boolean available, final ConnectivityListener listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (available)
					networks.add(network);
				else
					networks.remove(network);

				boolean now = !networks.isEmpty();
				if (now != connected)
				{
					connected = now;
					listener.onConnectivityChanged(now);
				}
			}
		});
	}
}
