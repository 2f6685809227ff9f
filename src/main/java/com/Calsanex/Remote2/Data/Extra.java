package com.Calsanex.Remote2.Data;

/**
 * Key may be null. Extras lookups skip null keys and compare keys ignoring case.
 */
public class Extra 
{
	public String Key;
	public String Value;
}
