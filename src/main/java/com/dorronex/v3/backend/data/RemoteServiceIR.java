package com.dorronex.v3.backend.data;

import serialization.Exported;

/**
 * What a server remote offers for infrared: learning, sending, and the code format it speaks.
 */
public class RemoteServiceIR
{
	@Exported public Boolean Learn;
	@Exported public Boolean Send;
	@Exported public String Format;
}
