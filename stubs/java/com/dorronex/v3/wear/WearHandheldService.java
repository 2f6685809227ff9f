package com.dorronex.v3.wear;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Wear OS bridge (the watch companion link through Play services' wearable
 * API), which is not available here: it only notes when the bridge would start and stop.
 */
public class WearHandheldService
{
	public static void start(Context context)
	{
		Log.i("Wear", "bridge started");
	}

	public static void stop(Context context)
	{
		Log.i("Wear", "bridge stopped");
	}

	/**
	 * The quick actions would be pushed to a paired watch here.
	 */
	public static void sendUpdate(Context context)
	{
		Log.i("Wear", "quick actions update");
	}
}
