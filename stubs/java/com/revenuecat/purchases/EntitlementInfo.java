package com.revenuecat.purchases;

import java.util.Date;

/**
 * Stand-in for the billing SDK's (RevenueCat) entitlement: whether it is active, when it was last
 * bought, when it ends (null: never) and whether it renews.
 */
public class EntitlementInfo
{
	private final boolean active;
	private final Date latestPurchaseDate;
	private final Date expirationDate;
	private final boolean willRenew;

	EntitlementInfo(boolean active, Date latestPurchaseDate, Date expirationDate, boolean willRenew)
	{
		this.active = active;
		this.latestPurchaseDate = latestPurchaseDate;
		this.expirationDate = expirationDate;
		this.willRenew = willRenew;
	}

	public boolean isActive()
	{
		return active;
	}

	public Date getLatestPurchaseDate()
	{
		return latestPurchaseDate;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public boolean getWillRenew()
	{
		return willRenew;
	}
}
