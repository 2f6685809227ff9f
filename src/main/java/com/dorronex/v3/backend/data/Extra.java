/*
 * Single key/value pair of text; Extras looks keys up ignoring case and parses values.
 */
package com.dorronex.v3.backend.data;

import serialization.Exported;

public class Extra 
{
	@Exported public String Key;
	@Exported public String Value;
}
