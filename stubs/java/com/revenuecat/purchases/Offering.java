package com.revenuecat.purchases;

import java.util.List;

/**
 * Stand-in for the billing SDK's (RevenueCat) offering: the packages it offers.
 */
public class Offering
{
	private final List<Package> availablePackages;

	Offering(List<Package> availablePackages)
	{
		this.availablePackages = availablePackages;
	}

	public List<Package> getAvailablePackages()
	{
		return availablePackages;
	}
}
