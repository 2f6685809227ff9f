package com.dorronex.v3.frontend.views.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calsanex.Remote.R;

import java.util.ArrayList;

/**
 * Shows each recent action with its remote's name and icon.
 */
class RecentActionsAdapter extends ArrayAdapter {
	private final int layout;

	RecentActionsAdapter(MainRecentActionsFragment fragment, Activity activity, int layout, ArrayList items) {
		super(activity, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = View.inflate(getContext(), layout, null);
		RecentActionItem item = (RecentActionItem) getItem(position);
		((TextView) view.findViewById(R.id.super_list_title)).setText(item.actionName);
		((TextView) view.findViewById(R.id.super_list_summary)).setText(item.remoteName);
		((ImageView) view.findViewById(R.id.super_list_icon)).setImageDrawable(item.icon);
		return view;
	}
}
