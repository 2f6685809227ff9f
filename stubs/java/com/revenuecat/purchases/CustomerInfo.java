package com.revenuecat.purchases;

import android.net.Uri;

/**
 * Stand-in for the billing SDK's (RevenueCat) customer: the customer's entitlements.
 */
public class CustomerInfo
{
	private final EntitlementInfos entitlements;

	CustomerInfo(EntitlementInfos entitlements)
	{
		this.entitlements = entitlements;
	}

	public EntitlementInfos getEntitlements()
	{
		return entitlements;
	}

	/** Store subscriptions are managed in the Play Store account page. */
	public Uri getManagementURL()
	{
		return Uri.parse("https://play.google.com/store/account/subscriptions");
	}
}
