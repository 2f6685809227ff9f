package features;

import android.content.Context;
import android.content.pm.PackageManager;

import app.util2.Prefs;

import com.dorronex.v3.R;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

/**
 * Feature flags of the current licence.
 */
public abstract class Features
{
	private static boolean business;

	/**
	 * Set from the connected server's capabilities: a business licence on the server side.
	 */
	public static void setBusiness(boolean value)
	{
		business = value;
	}

	/**
	 * The billing entitlement that the subscription screen sells.
	 */
	private static final String ENTITLEMENT = "full";

	/**
	 * The billing service's last answer: the entitlement is active. False until it says so.
	 */
	private static volatile boolean subscribed;

	/**
	 * True while the billing service reports the "full" entitlement active. Asks the service again
	 * and returns its answer, or the last one when the answer comes later.
	 */
	public static boolean isSubscribed(Context context)
	{
		Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback()
		{
			@Override
			public void onReceived(CustomerInfo customerInfo)
			{
				EntitlementInfo entitlement = customerInfo.getEntitlements().get(ENTITLEMENT);
				subscribed = entitlement != null && entitlement.isActive();
			}

			@Override
			public void onError(PurchasesError error)
			{
			}
		});
		return subscribed;
	}

	/**
	 * The full version: a subscription, or a business licence on the connected server.
	 */
	public static boolean isLicensed(Context context)
	{
		return isSubscribed(context) || business;
	}

	public static boolean isPro(Context context)
	{
		return isLicensed(context);
	}

	public static boolean isUnlocked(Context context)
	{
		return isLicensed(context);
	}

	/**
	 * Features of the full version are on (the editor's settings, the advanced action settings).
	 */
	public static boolean isEnabled(Context context)
	{
		return isLicensed(context);
	}

	public static boolean isAdvancedEnabled(Context context)
	{
		return isEnabled(context);
	}

	/**
	 * The free version: some views are left out.
	 */
	public static boolean isRestricted(Context context)
	{
		return !isLicensed(context);
	}

	/**
	 * Handling ur:// links (automation) needs the full version.
	 */
	public static boolean isSupported(Context context)
	{
		return isLicensed(context);
	}

	/**
	 * The floating remote needs the full version.
	 */
	public static boolean canUseOverlay(Context context)
	{
		return isLicensed(context);
	}

	/**
	 * A licensed app gets no in-house promotion.
	 */
	public static boolean isInhouseBuild(Context context)
	{
		return isLicensed(context);
	}

	/**
	 * Remotes are locked in the free version.
	 */
	public static boolean isRemoteUnlocked(Context context, String remoteId)
	{
		return isLicensed(context);
	}

	public static boolean isRemoteVisible(Context context, String remoteId)
	{
		return isRemoteUnlocked(context, remoteId);
	}

	/**
	 * 0: free, more remotes on offer; 1: the trial ended and remotes are locked; 2: licensed.
	 */
	public static int getPlanState(Context context)
	{
		if (isLicensed(context))
			return 2;
		return Prefs.getTrialEnded(context) ? 1 : 0;
	}

	/**
	 * The phone has an IR emitter.
	 */
	public static boolean hasIrSupport(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR);
	}

	/**
	 * The runtime permission that finding servers needs (Bluetooth, for the paired devices) is
	 * granted.
	 */
	public static boolean hasRequiredPermissions(Context context)
	{
		return app.bluetooth.SocketHelper.hasPermission(context);
	}

	public static String getLicenseStatus(Context context)
	{
		if (isSubscribed(context))
			return context.getString(R.string.license_status_subscribed);
		if (business)
			return context.getString(R.string.license_status_business);
		return context.getString(R.string.license_status_free);
	}

	public static String getLicenseDetails(Context context)
	{
		if (isSubscribed(context))
			return context.getString(R.string.license_details_subscribed);
		if (business)
			return context.getString(R.string.license_details_business);
		return context.getString(R.string.license_details_free);
	}
}
