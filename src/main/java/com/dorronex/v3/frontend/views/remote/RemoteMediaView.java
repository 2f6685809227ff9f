package com.dorronex.v3.frontend.views.remote;

import com.dorronex.v3.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Panel of media keys (play/pause, previous, next, stop, volume). Each button carries the name
 * of its key as its tag; a tap hands that name to the listener.
 */
public class RemoteMediaView extends LinearLayout implements View.OnClickListener
{
	public interface Listener
	{
		void onKeyPress(String key);
	}

	private Listener listener;

	public RemoteMediaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.remote_media_panel, this, true);
		bindKeys(this);
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	private void bindKeys(ViewGroup group)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child.getTag() instanceof String)
				child.setOnClickListener(this);
			else if (child instanceof ViewGroup)
				bindKeys((ViewGroup) child);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (listener != null)
			listener.onKeyPress((String) v.getTag());
	}
}
