package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreTransaction;

/**
 * Stand-in for the billing SDK's (RevenueCat) purchase result callback.
 */
public interface PurchaseCallback
{
	void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo);

	void onError(PurchasesError error, boolean userCancelled);
}
