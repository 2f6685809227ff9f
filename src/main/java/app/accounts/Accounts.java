package app.accounts;

import android.content.Context;

import app.events.ServersUpdatedEvent;
import app.session.BackendConnection;
import app.session.ConnectionInfo;
import app.util2.Prefs;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The saved servers (pref "hosts") and the selected one (pref "host").
 */
public abstract class Accounts
{
	public static List<ConnectionInfo> getAll(Context context)
	{
		return Prefs.getHostList(context);
	}

	public static ConnectionInfo getCurrent(Context context)
	{
		return Prefs.getHostEntry(context);
	}

	/**
	 * The saved server with this name, ignoring case, or null.
	 */
	public static ConnectionInfo find(Context context, String name)
	{
		for (ConnectionInfo info : getAll(context))
			if (info.name.equalsIgnoreCase(name))
				return info;
		return null;
	}

	/**
	 * Makes the server the current one and connects to it.
	 */
	public static void select(Context context, ConnectionInfo info)
	{
		Prefs.setHost(context, info);
		BackendConnection.reconnect(context);
	}

	/**
	 * Appends the server to the saved list; with select it also becomes the current one.
	 */
	public static void add(Context context, ConnectionInfo info, boolean select)
	{
		List<ConnectionInfo> hosts = getAll(context);
		hosts.add(info);
		Prefs.setHosts(context, hosts);
		if (select)
			select(context, info);
		EventBus.getDefault().post(new ServersUpdatedEvent());
	}

	/**
	 * Replaces the saved server at index; with select it also becomes the current one.
	 */
	public static void update(Context context, int index, ConnectionInfo info, boolean select)
	{
		List<ConnectionInfo> hosts = getAll(context);
		hosts.set(index, info);
		Prefs.setHosts(context, hosts);
		if (select)
			select(context, info);
		EventBus.getDefault().post(new ServersUpdatedEvent());
	}

	/**
	 * Removes the saved server at index; when it was the current one, the next (or none) becomes
	 * current.
	 */
	public static void remove(Context context, int index)
	{
		List<ConnectionInfo> hosts = getAll(context);
		ConnectionInfo removed = hosts.remove(index);
		Prefs.setHosts(context, hosts);
		if (removed.equals(getCurrent(context)))
			select(context, hosts.isEmpty() ? new ConnectionInfo() : hosts.get(Math.min(index, hosts.size() - 1)));
		EventBus.getDefault().post(new ServersUpdatedEvent());
	}

	/**
	 * The names of the saved servers, in list order.
	 */
	public static CharSequence[] getNames(Context context)
	{
		List<ConnectionInfo> hosts = getAll(context);
		CharSequence[] names = new CharSequence[hosts.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = hosts.get(i).name;
		return names;
	}

	/**
	 * A discovered server is hidden when it is already saved (equal by ConnectionInfo.equals).
	 */
	public static boolean isHidden(Context context, ConnectionInfo info)
	{
		return getAll(context).contains(info);
	}
}
