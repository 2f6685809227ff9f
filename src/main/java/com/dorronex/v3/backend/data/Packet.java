/*
 * Message object sent over the backend connection. Callers fill only the fields they need, as the
 * keep-alive alarm does with KeepAlive, and sendPacket sets Source; nullable wrapper types let
 * unused fields stay null.
 */
package com.dorronex.v3.backend.data;

import serialization.ArrayOf;
import serialization.Exported;

public class Packet {
	@Exported public String Source;
	@Exported public String Session;
	@Exported public Integer Version;
	@Exported public Remotes Remotes;
	@Exported public Layout Layout;
	@Exported public Boolean KeepAlive;
	@Exported public Integer Hash;
	@Exported public String ID;
	@Exported public String Password;
    @Exported public String Destination;
    @Exported public Byte Action;
    @Exported public Byte Request;
    @Exported public Byte Response;
    @Exported public Byte Security;
    @Exported public Capabilities Capabilities;
    @Exported public String Platform;
    @Exported public Action Run;

	@ArrayOf("com.dorronex.v3.backend.data.Layout")
	@Exported public LayoutList Layouts;
}
