/*
 * Holds one saved host entry as six string fields plus two flags, and converts it to and from
 * text. serialize and parse map one entry to a '|'-joined line in a fixed field order, while
 * serializeList and parseList join or split several such lines with ';'. equals and hashCode use
 * the same five fields, leaving out label and both flags.
 */
package app.session;

import app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds connection info
 */
public class ConnectionInfo
{
	public ConnectionInfo()
	{
		// Empty strings rather than nulls let parse fill only some fields and let equals and
		// toString run on a default instance.
		this("", "", "", "", "", "");
	}

	public ConnectionInfo(String name, String label, String host, String address, String port, String user)
	{
		this.name = name;
		this.label = label;
		this.host = host;
		this.address = address;
		this.port = port;
		this.user = user;
	}

	public static String serialize(ConnectionInfo info)
	{
		String[] parts = new String[]{info.name, info.label, info.host, info.address, info.port, info.user};
		return AppUtil.join(parts, "|");
	}

	public static String serializeList(List entries)
	{
		ArrayList<String> parts = new ArrayList<String>();
		// The raw list must hold only ConnectionInfo objects, or this cast throws a
		// ClassCastException.
		for(ConnectionInfo info : (List<ConnectionInfo>) entries)
			parts.add(serialize(info));

		String[] pArray = AppUtil.copy(parts);

		return AppUtil.join(pArray, ";");
	}

	public static ConnectionInfo parse(String entry)
	{
		ConnectionInfo info = new ConnectionInfo();
		if(entry == null)
			return info;

		// split drops trailing empty parts, so "a|b||||" yields two parts; the other four fields
		// keep the "" set by the default constructor.
		String[] parts = entry.split("\\|");
		int pLen = parts.length;
		if(pLen > 0) info.name = parts[0];
		if(pLen > 1) info.label = parts[1];
		if(pLen > 2) info.host = parts[2];
		if(pLen > 3) info.address = parts[3];
		if(pLen > 4) info.port = parts[4];
		if(pLen > 5) info.user = parts[5];
		return info;
	}

	public static List parseList(String entriesString)
	{
		ArrayList<ConnectionInfo> entries = new ArrayList<ConnectionInfo>();

		// An empty string gives an empty list instead of one blank entry.
		if(entriesString.equalsIgnoreCase(""))
			return entries;

		String[] parts = entriesString.split(";");
		for(String part : parts)
			entries.add(parse(part));

		return entries;
	}

	@Override
	public boolean equals(Object o)
	{
		if(o == null)
			return false;

		if(o instanceof ConnectionInfo)
		{
			ConnectionInfo other = (ConnectionInfo) o;
			return other.name.equals(name) &&
					   other.address.equals(address) &&
					   other.host.equals(host) &&
					   other.port.equals(port) &&
					   other.user.equals(user);

		}

		// o cannot be this object here, so identity comparison gives false.
		return super.equals(o);
	}

	@Override
	public int hashCode()
	{
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (host != null ? host.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		result = 31 * result + (port != null ? port.hashCode() : 0);
		result = 31 * result + (user != null ? user.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// Yields "" only when host, name and address are all empty, otherwise "host: name,
		// address".
		return host.equalsIgnoreCase("") && name.equalsIgnoreCase("") && address.equalsIgnoreCase("") ? "" :
					   host + ": " + name + ", "+address;
	}

	public String name;
	public String label;
	public String host;
	public String address;
	public String port;
	public String user;

	public boolean trusted;
	public boolean selected;
}
