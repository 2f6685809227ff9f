package com.Calsanex.Remote2.Activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calsanex.Remote.R;
import com.dorronex.v3.backend.data.Remote;

import java.util.ArrayList;

/**
 * The shortcut picker's rows: each remote's name with the icon that ShortcutActivity cached for it.
 */
class RemoteIconAdapter extends ArrayAdapter {

	private final ShortcutActivity activity;
	private final int layout;

	RemoteIconAdapter(Context context, ShortcutActivity activity, int layout, ArrayList remotes) {
		super(context, layout, remotes);
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = View.inflate(getContext(), layout, null);
		Remote remote = (Remote) getItem(position);
		((TextView) view.findViewById(R.id.shortcut_item_name)).setText(remote.Name);
		((ImageView) view.findViewById(R.id.shortcut_item_icon)).setImageDrawable((Drawable) activity.iconCache.get(remote.ID));
		return view;
	}
}
