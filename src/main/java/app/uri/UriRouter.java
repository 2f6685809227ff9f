/*
 * Parses app URIs into named parameters plus an ordered list of extras, and then carries them out:
 * selecting a server, opening screens, starting or stopping quick actions, running device actions
 * through ActionRunner, and showing or driving remotes. Only the "ur" scheme is read. Its
 * canonical form has host "intent" with one "key:value" path segment per parameter. parseHostUri
 * rewrites every other host into that form and parses it again, and handleParams maps the result
 * to a UriResult.
 */
package app.uri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import app.accounts.Accounts;
import app.session.ConnectionInfo;
import app.session.RemoteSession;
import app.utils.IntentFactory;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Extra;
import com.dorronex.v3.backend.data.Extras;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.quickactions.QuickActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class UriRouter
{
	private Context context;
	private Handler handler;
	private RemoteSession client;

	public UriRouter(Context context, Handler handler, RemoteSession client)
	{
		this.context = context;
		this.handler = handler;
		this.client = client;
	}

	public static class UriParams
	{
		/**
		 * Maps a parameter name to its value. Keys keep the case they had in the URI, so only
		 * lowercase names match the lookups in handleParams.
		 */
		private HashMap params = new HashMap();
		/**
		 * Holds extras in the order their segments appear, with duplicates kept; in params, a
		 * later key overwrites an earlier one.
		 */
		private List extras = new ArrayList();

		public String getAction()
		{
			return (String) params.get("action");
		}

		public List getExtras()
		{
			return extras;
		}

		public HashMap getParams()
		{
			return params;
		}
	}

	/**
	 * A null URI, another scheme or a missing host gives empty params. getPathSegments decodes
	 * each segment, so a colon that Uri.Builder encoded splits like a plain one. Only the first
	 * colon splits, so "extra:a:b" adds the extra "a:b". A segment with an empty key is skipped,
	 * and one without a colon is stored with itself as both key and value.
	 */
	public static UriParams parseUri(Uri uri)
	{
		UriParams result = new UriParams();

		if (uri == null) return result;

		String scheme = uri.getScheme();
		if (scheme != null && scheme.equalsIgnoreCase("ur"))
		{
			String authority = uri.getHost();
			if (authority == null) return result;

			if (!authority.equalsIgnoreCase("intent"))
			{
				result = parseHostUri(uri);
				return result;
			}

			HashMap params = result.getParams();
			List extras = result.getExtras();

			List<String> paths = uri.getPathSegments();
			for (String path : paths)
			{
				if (path.equals("")) continue;
				int colonIndex = path.indexOf(':');
				if (colonIndex > -1)
				{
					String key = path.substring(0, colonIndex);
					if (key.equals("")) continue;
					String value = path.substring(colonIndex+1);
					if (key.equalsIgnoreCase("extra"))
						extras.add(value);
					else
						params.put(key, value);
				}
				else
				{
					params.put(path, path);
				}
			}
		}

		return result;
	}

    public static UriParams parseUriString(String uri)
    {
        try
        {
            return parseUri(Uri.parse(uri));
        }
        catch (Exception ex)
        {
            return new UriParams();
        }
    }

	public static UriParams parseHostUri(Uri uri)
	{
		UriBuilder builder = new UriBuilder();
		String userInfo = uri.getUserInfo();
		if (userInfo != null)
		{
			builder.server(userInfo);
		}

		//host = "home" = main activity
		//host = "remote" = open remote, first path parameter is remote name/id, second is the action
		//host = "server" = switch server, first path parameter is server name
		String host = uri.getHost();
		List<String> paths = uri.getPathSegments();
		if (host != null)
		{
			if (host.equalsIgnoreCase("home")
					|| host.equalsIgnoreCase("diag")
					|| host.equalsIgnoreCase("pref")
					|| host.equalsIgnoreCase("servers")
					|| host.equalsIgnoreCase("remotes")
					)
			{
				builder.show(host);
			}
			else
			if (host.equalsIgnoreCase("server"))
			{
				// The server, remote and device hosts need at least one path segment. Without one,
				// or with an unlisted host, the result is empty even when user info named a
				// server.
				if (paths.size() == 0) return new UriParams();
				if (paths.size() >= 1 )		builder.server(paths.get(0));
			}
			else
			if (host.equalsIgnoreCase("remote"))
			{
				if (paths.size() == 0) return new UriParams();
				if (paths.size() >= 1 )		builder.remote(paths.get(0));
				if (paths.size() >= 2 )		builder.action(paths.get(1));

				Set<String> queryParams = uri.getQueryParameterNames();
				for (String queryParam : queryParams)
				{
					builder.extra(uri.getQueryParameter(queryParam));
				}
			}
			else
			if (host.equalsIgnoreCase("device"))
			{
				if (paths.size() == 0) return new UriParams();
				if (paths.size() >= 1 )		builder.device(paths.get(0));
				Set<String> queryParams = uri.getQueryParameterNames();
				for (String queryParam : queryParams)
				{
					builder.extra(uri.getQueryParameter(queryParam));
				}
			}
			else
			{
				return new UriParams();
			}
		}
		else
		{
			return new UriParams();
		}

		return parseUri(builder.build());
	}

	public static class UriBuilder
	{
		Uri.Builder builder;

		public UriBuilder()
		{
			init();
		}

		public UriBuilder action(String action)
		{
			return appendParam("action", action);
		}

        public UriBuilder fromAction(String remote, Action action)
        {
            if (action.Target == null)
            {
                remote(remote);
            }
            else
            {
                remote(action.Target);
            }

            action(action.Name);
            destination(action.Destination);
            extras(action.Extras);
            return this;
        }

		/**
		 * A null value adds nothing, so unset fields such as a missing destination leave no
		 * segment. appendPath encodes the colon inside each segment.
		 */
		public UriBuilder appendParam(String format, String value)
		{
			if (value != null)
			{
				builder.appendPath(format + ":" + value);
			}
			return this;
		}

		public void init()
		{
			builder = new Uri.Builder();
			builder.scheme("ur");
			builder.authority("intent");
		}

		public UriBuilder destination(String destination)
		{
			return appendParam("destination", destination);
		}

		public UriBuilder device(String device)
		{
			return appendParam("device", device);
		}

		public UriBuilder extra(String extra)
		{
			return appendParam("extra", extra);
		}

        public UriBuilder extras(Extras extras)
        {
            // Only each extra's Value is written, so keyed extras lose their names and come back
            // by position.
            if (extras != null && extras.Values != null)
            {
                for (Extra e : extras.Values)
                {
                    appendParam("extra", e.Value);
                }
            }

            return this;
        }

		public UriBuilder quickAction(String quickAction)
		{
			return appendParam("qa", quickAction);
		}

		public UriBuilder remote(String remote)
		{
			return appendParam("remote", remote);
		}

		public UriBuilder server(String server)
		{
			return appendParam("server", server);
		}

		public UriBuilder show(String show)
		{
			return appendParam("show", show);
		}

		public Uri build()
		{
			return builder.build();
		}

		@Override
		public String toString()
		{
			return builder.build().toString().replace("%3A", ":");
		}

	}

	public static enum UriResult
	{
		Success,
		NotReady,
		ChangingServer,
		Error
	}

	public UriResult handleParams(UriParams uriParams, boolean isRemoteReady)
	{
		HashMap params = uriParams.getParams();
		List extras = uriParams.getExtras();

		// A "server" parameter takes precedence over "destination"; either one names the account
		// to switch to.
		String server = params.containsKey("server") ?
			(String) params.get("server") : (String) params.get("destination");

		if (server != null)
		{
			ConnectionInfo currentAccount = Accounts.getCurrent(context);
			final ConnectionInfo newAccount = Accounts.find(context, server);
			// The switch happens only when the account is found and differs from the current one.
			// The toast is posted through the handler, while the selection itself is made right
			// here.
			if (newAccount != null && !currentAccount.equals(newAccount))
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						String message = String.format(context.getString(R.string.uri_switched_server), newAccount.name);
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
				Accounts.select(context, newAccount);
			}
		}

		// After the switch the order is show, then qa, then device (including an action that
		// begins with "@"), then remote; each one returns without looking at the later ones.
		if (params.containsKey("show"))
		{
			if (openScreen((String) params.get("show")))
			{
				return UriResult.Success;
			}
			else
			{
				return UriResult.Error;

			}
		}
		else
		if (params.containsKey("qa"))
		{
			if (handleQuickAction((String) params.get("qa")))
			{
				return UriResult.Success;
			}
			else
			{
				return UriResult.Error;

			}
		}

		if (params.containsKey("action"))
		{
			String action = (String) params.get("action");
			// An "@" action runs as a device action: "action:@vibrate" becomes device "vibrate",
			// which sendDeviceAction prefixes with "@" again for ActionRunner.
			if (action.startsWith("@"))
			{
				params.put("device", action.substring(1));
			}
		}

		if (params.containsKey("device"))
		{
			if (sendDeviceAction((String) params.get("device"), extras))
			{
				return  UriResult.Success;
			}
			else
			{
				return  UriResult.Error;
			}
		}
		else if (params.containsKey("target"))
		{
			//Ignore for now
		}

		if (params.containsKey("remote"))
		{
			String remote = (String) params.get("remote");
			if (params.containsKey("action"))
			{
				// The server name is compared with the session's source, so a remote action for
				// another server returns ChangingServer even after the account switch above.
				if (server != null && !server.equalsIgnoreCase(client.getSource()))
				{
					return  UriResult.ChangingServer;
				}
				else
				if (!isRemoteReady)
				{
					return UriResult.NotReady;
				}
				else
				if (sendRemoteAction(remote, (String) params.get("action"), extras))
				{
					return  UriResult.Success;
				}
				else
				{
					return  UriResult.Error;
				}
			}
			else
			{
				if (handleRemote(remote))
				{
					return  UriResult.Success;
				}
				else
				{
					return UriResult.Error;
				}
			}
		}
		else
		{
			// With no remote, Success is returned even when no parameter did anything, as with
			// empty params.
			return  UriResult.Success;
		}
	}

	public UriResult handleUri(Uri uri, boolean isRemoteReady)
	{
		return handleParams(parseUri(uri), isRemoteReady);
	}

	public UriResult handleUriString(String uri, boolean isRemoteReady)
	{
		return handleParams(parseUriString(uri), isRemoteReady);
	}

	public boolean sendRemoteAction(String remoteName, String actionName, List extras)
	{
		// Returns false when the session has no remote by that name. Otherwise each extra is added
		// without a name, in list order, and the action is sent with the remote's ID.
		Remote remote = client.findRemoteByName(remoteName);
		if (remote != null)
		{
			Action action = new Action(actionName, remote.ID);
			if (extras != null)
			{
				for (String extra : (List<String>) extras)
				{
					action = action.put(null, extra);
				}
			}
			client.performAction(null, action, null);

			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean sendDeviceAction(String deviceName, List extras)
	{
		// The Action only collects the extras for ActionRunner. An unknown device name does
		// nothing there, yet true is still returned.
		Action action = new Action(deviceName, null);
		if (extras != null)
		{
			for (String extra : (List<String>) extras)
			{
				action = action.put(null, extra);
			}
		}

		ActionRunner.execute(context, "@" + action.Name, action.Extras, true);

		return true;
	}

	public boolean handleQuickAction(String qa)
	{
		if (qa.equalsIgnoreCase("start"))
		{
			QuickActions.start(context);
		}
		else if (qa.equalsIgnoreCase("stop"))
		{
			QuickActions.stop(context);
		}
		else
		{
			return false;
		}

		return true;
	}

	public boolean handleRemote(String remoteName)
	{
		Remote remote = client.findRemoteByName(remoteName);
		if (remote != null)
		{
			// The remote is opened with alwaysShow, so its screen is brought forward with NEW_TASK
			// and CLEAR_TOP.
			ActionRunner.showRemote(context, remote.ID, true);
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean openScreen(String show)
	{
		// Several aliases map to each screen, including names that parseHostUri does not accept as
		// hosts. An unknown name returns false without starting anything.
		if (show.equalsIgnoreCase("home"))
		{
			context.startActivity(IntentFactory.mainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else if (show.equalsIgnoreCase("status")
				|| show.equalsIgnoreCase("diag")
				|| show.equalsIgnoreCase("diagnostics")
				)
		{
			context.startActivity(IntentFactory.fragmentFourIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else if (show.equalsIgnoreCase("pref")
				|| show.equalsIgnoreCase("prefs")
				|| show.equalsIgnoreCase("preferences")
				)
		{
			context.startActivity(IntentFactory.fragmentTwoIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else if (show.equalsIgnoreCase("servers"))
		{
			context.startActivity(IntentFactory.fragmentOneIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else if (show.equalsIgnoreCase("remotes"))
		{
			context.startActivity(IntentFactory.fragmentZeroIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else
		{
			return false;
		}

		return true;
	}
}
