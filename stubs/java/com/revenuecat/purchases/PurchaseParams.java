package com.revenuecat.purchases;

import android.app.Activity;

/**
 * Stand-in for the billing SDK's (RevenueCat) purchase request: the activity and the package to
 * buy.
 */
public class PurchaseParams
{
	final Activity activity;
	final Package packageToPurchase;

	PurchaseParams(Activity activity, Package packageToPurchase)
	{
		this.activity = activity;
		this.packageToPurchase = packageToPurchase;
	}

	public static class Builder
	{
		private final Activity activity;
		private final Package packageToPurchase;

		public Builder(Activity activity, Package packageToPurchase)
		{
			this.activity = activity;
			this.packageToPurchase = packageToPurchase;
		}

		public PurchaseParams build()
		{
			return new PurchaseParams(activity, packageToPurchase);
		}
	}
}
