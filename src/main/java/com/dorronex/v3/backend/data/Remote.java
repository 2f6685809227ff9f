/*
 * Describes one remote as exported data, with names, source, author, guid, optional icon bytes and
 * flags; a RemoteList of these travels inside Remotes.
 */
package com.dorronex.v3.backend.data;

import serialization.Exported;

/**
 * Remote(name) sets only Name; every other field stays null.
 */
public class Remote
{
	@Exported public String ID;
	@Exported public String Name;
	@Exported public String FriendlyName;
	@Exported public String Description;
	@Exported public String Source;
	@Exported public Boolean Hidden;
    @Exported public String Author;
    @Exported public String Guid;
    @Exported public byte[] Icon;
    @Exported public Boolean Detected;
    @Exported public RemoteServiceIR IR;

	public Remote() {}
	
	public Remote(String name)
	{
		Name = name;
	}
}
