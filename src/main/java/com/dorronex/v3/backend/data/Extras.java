/*
 * Wraps a list of key/value extras with lenient typed reads: a missing key or an index past the
 * end gives empty text, and failed parses fall back to false or 0.
 */
package com.dorronex.v3.backend.data;

import serialization.ArrayOf;
import serialization.Exported;

public class Extras
{
	@ArrayOf("com.dorronex.v3.backend.data.Extra")
	@Exported public ExtraList Values;
	
	/**
	 * parseBoolean gives true only for "true" in any letter case; anything else, including empty
	 * text, gives false.
	 */
	public boolean getBool(int index)
	{
		boolean output = false;
		try{ output = Boolean.parseBoolean(getStr(index)); }
		catch(Exception ex){}
		return output;
	}
	
	public boolean getBool(String key)
	{
		boolean output = false;
		try{ output = Boolean.parseBoolean(getStr(key)); }
		catch(Exception ex){}
		return output;
	}

	/**
	 * Missing or non-numeric text makes parseInt throw, and the catch turns that into 0.
	 */
	public int getInt(int index)
	{
		int output = 0;
		try{ output = Integer.parseInt(getStr(index)); }
		catch(Exception ex){}
		return output;
	}
	
	public int getInt(String key)
	{
		int output = 0;
		try{ output = Integer.parseInt(getStr(key)); }
		catch(Exception ex){}
		return output;
	}
	
	/**
	 * With no key match but exactly one extra, that extra's value is returned whatever its key:
	 * for Values [{Key "level", Value "5"}], getStr("volume") gives "5". With two or more extras
	 * and no match, the result is empty.
	 */
	public String getStr(String key)
	{
		String output = "";
		if( has(key) )
		{
			output = get(key).Value;
		}
		else if( length() == 1 )
		{
			output = getStr(0);
		}
		return output;
	}

	public String getStr(int index)
	{
		return index < length() 
			? Values.get(index).Value 
			: "";
	}

    public int length()
	{
    	return Values != null 
    		? Values.size()
    		: 0;
    }
    
	private boolean has(String key)
	{
		if( Values != null )
		{
			for (Extra extra : Values)
			{
				if( extra.Key != null && extra.Key.equalsIgnoreCase(key) )
					return true;
			}
		}
		return false;
	}

	/**
	 * The first extra whose key matches ignoring case wins, so with duplicate keys later entries
	 * are never read.
	 */
	private Extra get(String key)
	{
		if( Values != null )
		{
			for (Extra extra : Values)
			{
				if( extra.Key != null && extra.Key.equalsIgnoreCase(key) )
					return extra;
			}
		}
		return null;
	}
}
