package analytics.service;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the outside analytics service: it writes the events it is given to the log
 * instead of sending them anywhere.
 */
public class AnalyticsService
{
	private static final AnalyticsService instance = new AnalyticsService();

	public static AnalyticsService getInstance()
	{
		return instance;
	}

	public void logEvent(String name, Map<?, ?> params)
	{
		Log.i("Analytics", name + " " + params);
	}
}
