package com.dorronex.v3.frontend.views.main;

import android.graphics.drawable.BitmapDrawable;

/**
 * One row of the recent actions: the action, its remote's name and icon, and the stored action URI.
 */
class RecentActionItem {
	String actionName;
	String remoteName;
	String key;
	BitmapDrawable icon;
}
