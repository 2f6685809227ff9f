package app.accounts;

import android.content.Context;

import app.session.BackendConnection;
import app.session.ConnectionInfo;
import app.util2.Prefs;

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
	}

	public static void remove(Context context, int index)
	{
		List<ConnectionInfo> hosts = getAll(context);
		hosts.remove(index);
		Prefs.setHosts(context, hosts);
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
