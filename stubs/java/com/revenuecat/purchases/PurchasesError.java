package com.revenuecat.purchases;

/**
 * Stand-in for the billing SDK's (RevenueCat) error: a message.
 */
public class PurchasesError
{
	private final String message;

	public PurchasesError(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
