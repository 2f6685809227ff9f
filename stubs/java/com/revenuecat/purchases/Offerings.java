package com.revenuecat.purchases;

/**
 * Stand-in for the billing SDK's (RevenueCat) offerings: the current offering, or null when none
 * is set up.
 */
public class Offerings
{
	private final Offering current;

	Offerings(Offering current)
	{
		this.current = current;
	}

	public Offering getCurrent()
	{
		return current;
	}
}
