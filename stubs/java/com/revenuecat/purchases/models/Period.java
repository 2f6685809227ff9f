package com.revenuecat.purchases.models;

/**
 * Stand-in for the billing SDK's (RevenueCat) subscription period: its unit.
 */
public class Period
{
	public enum Unit
	{
		DAY,
		WEEK,
		MONTH,
		YEAR,
		UNKNOWN
	}

	private final Unit unit;

	Period(Unit unit)
	{
		this.unit = unit;
	}

	public Unit getUnit()
	{
		return unit;
	}
}
