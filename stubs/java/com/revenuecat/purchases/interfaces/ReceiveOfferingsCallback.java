package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

/**
 * Stand-in for the billing SDK's (RevenueCat) offerings callback.
 */
public interface ReceiveOfferingsCallback
{
	void onReceived(Offerings offerings);

	void onError(PurchasesError error);
}
