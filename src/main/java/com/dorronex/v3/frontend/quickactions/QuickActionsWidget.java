package com.dorronex.v3.frontend.quickactions;

import android.content.Context;

/**
 * Brings the quick-actions notification in line with the stored settings.
 */
public abstract class QuickActionsWidget {

	public static void update(Context context) {
		QuickActions.start(context);
	}
}
