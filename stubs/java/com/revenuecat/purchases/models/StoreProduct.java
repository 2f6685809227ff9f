package com.revenuecat.purchases.models;

/**
 * Stand-in for the billing SDK's (RevenueCat) store product: its price and its subscription
 * period.
 */
public class StoreProduct
{
	private final Price price;
	private final Period period;

	StoreProduct(Price price, Period period)
	{
		this.price = price;
		this.period = period;
	}

	public Price getPrice()
	{
		return price;
	}

	public Period getPeriod()
	{
		return period;
	}
}
