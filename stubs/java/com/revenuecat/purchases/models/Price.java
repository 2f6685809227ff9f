package com.revenuecat.purchases.models;

/**
 * Stand-in for the billing SDK's (RevenueCat) price: the text the store formatted.
 */
public class Price
{
	private final String formatted;

	Price(String formatted)
	{
		this.formatted = formatted;
	}

	public String getFormatted()
	{
		return formatted;
	}
}
