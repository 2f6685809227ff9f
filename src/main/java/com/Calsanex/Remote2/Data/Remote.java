package com.Calsanex.Remote2.Data;

/**
 * Remote(name) sets only Name; every other field stays null.
 */
public class Remote
{
	public String ID;
	public String Name;
	public String FriendlyName;
	public String Description;
	public String Source;
	public Boolean Hidden;
    public String Author;
    public String Guid;
    public byte[] Icon;

	public Remote() {}
	
	public Remote(String name)
	{
		Name = name;
	}
}
