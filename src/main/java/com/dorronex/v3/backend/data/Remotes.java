/*
 * Groups a list of Remote items with an Integer hash field.
 */
package com.dorronex.v3.backend.data;

import serialization.ArrayOf;
import serialization.Exported;

public class Remotes
{
	@ArrayOf("com.dorronex.v3.backend.data.Remote")
	@Exported public RemoteList Remotes;
	@Exported public Integer Hash;
}
