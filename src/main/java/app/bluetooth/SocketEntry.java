package app.bluetooth;

/**
 * One paired Bluetooth device: its shown name and its MAC address.
 */
public class SocketEntry
{
	public final String name;
	public final String address;

	public SocketEntry(String name, String address)
	{
		this.name = name;
		this.address = address;
	}
}
