package com.Calsanex.Remote2.Data;

import com.Calsanex.Remote2.Backend.serialization.ElementClass;

/**
 * Holds the remote list together with its Hash; either may be null.
 */
public class Remotes
{
	@ElementClass(value = "com.Calsanex.Remote2.Data.Remote")
	public RemoteList Remotes;
	public Integer Hash;
}
