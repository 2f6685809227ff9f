package com.Calsanex.Remote2.Data;

import com.Calsanex.Remote2.Backend.serialization.ElementClass;

/**
 * sendPacket stamps Source on every packet; a keep-alive sets only KeepAlive besides that. Unset
 * fields stay null.
 */
public class Packet {
	public String Source;
	public String Session;
	public Integer Version;
	public Remotes Remotes;
	public Layout Layout;
	public Boolean KeepAlive;
	public Integer Hash;
	public String ID;
	public String Password;
    public String Destination;
    public Byte Action;
    public Byte Request;
    public Byte Response;
    public Byte Security;
    public Capabilities Capabilities;

	@ElementClass(value = "com.Calsanex.Remote2.Data.Layout")
	public LayoutList Layouts;
}
