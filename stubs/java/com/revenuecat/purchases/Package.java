package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

/**
 * Stand-in for the billing SDK's (RevenueCat) package: the store product it sells.
 */
public class Package
{
	private final StoreProduct product;

	Package(StoreProduct product)
	{
		this.product = product;
	}

	public StoreProduct getProduct()
	{
		return product;
	}
}
