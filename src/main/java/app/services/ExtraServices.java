package app.services;

import android.content.Context;

import com.dorronex.v3.frontend.quickactions.QuickActions;

/**
 * Auxiliary background parts that live as long as the backend: the quick-actions notification,
 * shown when its settings ask for it. (The Wear bridge BackendService starts itself.)
 */
public abstract class ExtraServices
{
	private static Context context;

	public static void start(Context context)
	{
		ExtraServices.context = context.getApplicationContext();
		QuickActions.start(ExtraServices.context);
	}

	public static void stop()
	{
		if (context != null)
			QuickActions.stop(context);
	}
}
