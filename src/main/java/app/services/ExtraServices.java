package app.services;

import android.content.Context;

/**
 * Auxiliary background parts that live as long as the backend. This version has none besides the
 * Wear bridge, which BackendService starts for its first screen.
 */
public abstract class ExtraServices
{
	public static void start(Context context)
	{
	}

	public static void stop()
	{
	}
}
