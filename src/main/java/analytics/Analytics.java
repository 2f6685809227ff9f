package analytics;

import android.content.Context;

import analytics.service.AnalyticsService;
import app.util2.Prefs;

import java.util.Collections;
import java.util.Map;

/**
 * Records usage events, unless the user turned analytics off (pref "analytics").
 */
public abstract class Analytics
{
	public static void track(Context context, AnalyticsEvent event)
	{
		trackEvent(context, event);
	}

	public static void trackEvent(Context context, AnalyticsEvent event)
	{
		send(context, event, Collections.<AnalyticsParam, Object>emptyMap());
	}

	public static void trackEvent(Context context, AnalyticsEvent event, AnalyticsParam param, String value)
	{
		send(context, event, Collections.<AnalyticsParam, Object>singletonMap(param, value));
	}

	public static void logEventWithParams(Context context, AnalyticsEvent event, Map<AnalyticsParam, Object> params)
	{
		send(context, event, params);
	}

	private static void send(Context context, AnalyticsEvent event, Map<AnalyticsParam, Object> params)
	{
		if (Prefs.isAnalytics(context))
			AnalyticsService.getInstance().logEvent(event.name().toLowerCase(), params);
	}
}
