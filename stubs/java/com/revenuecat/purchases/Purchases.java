package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside billing SDK (RevenueCat), which is not part of this build. It holds no
 * store connection: there are no offerings, no purchase goes through, and the customer has no
 * active entitlement. Callbacks run at once on the calling thread.
 *
 * Only a test's own call to {@link #setTestEntitlement} can give the customer an entitlement;
 * nothing in the app calls it.
 */
public class Purchases
{
	private static final Purchases sharedInstance = new Purchases();

	/** Entitlements that a test granted, by identifier. */
	private static final Map<String, EntitlementInfo> testEntitlements = new HashMap<String, EntitlementInfo>();

	private PurchasesConfiguration configuration;

	private Purchases()
	{
	}

	public static void configure(PurchasesConfiguration configuration)
	{
		sharedInstance.configuration = configuration;
	}

	public static Purchases getSharedInstance()
	{
		return sharedInstance;
	}

	/**
	 * Test hook: makes the entitlement with this identifier active (from now on, not expiring), or
	 * removes it when active is false. Only tests call this.
	 */
	public static synchronized void setTestEntitlement(String identifier, boolean active)
	{
		if (active)
			testEntitlements.put(identifier, new EntitlementInfo(true, new java.util.Date(), null, false));
		else
			testEntitlements.remove(identifier);
	}

	private static synchronized CustomerInfo currentCustomerInfo()
	{
		return new CustomerInfo(new EntitlementInfos(new HashMap<String, EntitlementInfo>(testEntitlements)));
	}

	public void getCustomerInfo(ReceiveCustomerInfoCallback callback)
	{
		callback.onReceived(currentCustomerInfo());
	}

	/** There is no store to restore from, so the customer stays as they are. */
	public void restorePurchases(ReceiveCustomerInfoCallback callback)
	{
		callback.onReceived(currentCustomerInfo());
	}

	/** No offerings are set up: the current offering is null. */
	public void getOfferings(ReceiveOfferingsCallback callback)
	{
		callback.onReceived(new Offerings(null));
	}

	/** There is no store, so every purchase fails. */
	public void purchase(PurchaseParams params, PurchaseCallback callback)
	{
		callback.onError(new PurchasesError("Purchases are not available in this build"), false);
	}
}
