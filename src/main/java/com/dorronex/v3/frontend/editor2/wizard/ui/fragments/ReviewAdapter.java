package com.dorronex.v3.frontend.editor2.wizard.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.settings.SettingEntry;

/**
 * The review rows: each entry's title over its value, in ReviewFragment's order.
 */
class ReviewAdapter extends BaseAdapter
{
	private final ReviewFragment fragment;

	ReviewAdapter(ReviewFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public int getCount()
	{
		return fragment.reviewItems == null ? 0 : fragment.reviewItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return fragment.reviewItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
			view = View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null);
		SettingEntry entry = (SettingEntry) getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(entry.title);
		((TextView) view.findViewById(android.R.id.text2)).setText(entry.value);
		return view;
	}
}
