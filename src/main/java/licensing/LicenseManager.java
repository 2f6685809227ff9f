package licensing;

import android.content.Context;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;

import app.utils.DialogHelper;

import features.Features;

/**
 * Keeps a screen told of the licence: connect() and refresh() read it and pass the status to the
 * listener, and requestUpgrade opens the subscription screen.
 */
public class LicenseManager
{
	private final Context context;
	private final LicenseManagerListener.StatusListener listener;

	public LicenseManager(Context context, LicenseManagerListener.StatusListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	public void connect()
	{
		refresh();
	}

	public void refresh()
	{
		listener.onLicenseStatusChanged(Features.isLicensed(context) ? 1 : 0);
	}

	/**
	 * The campaign (may be null) is recorded with the upgrade event.
	 */
	public void requestUpgrade(String campaign)
	{
		if (campaign != null)
			Analytics.trackEvent(context, AnalyticsEvent.UPGRADE, AnalyticsParam.CAMPAIGN, campaign);
		else
			Analytics.trackEvent(context, AnalyticsEvent.UPGRADE);
		DialogHelper.startSubscriptionActivity(context);
	}
}
