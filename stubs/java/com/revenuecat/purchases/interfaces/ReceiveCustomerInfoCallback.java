package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;

/**
 * Stand-in for the billing SDK's (RevenueCat) customer-info callback.
 */
public interface ReceiveCustomerInfoCallback
{
	void onReceived(CustomerInfo customerInfo);

	void onError(PurchasesError error);
}
