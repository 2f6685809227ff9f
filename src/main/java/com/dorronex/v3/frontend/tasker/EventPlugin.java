package com.dorronex.v3.frontend.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Tasker/Locale event plug-in's edit screen: it configures the event "a remote ran a Tasker
 * action", which needs no settings, so it accepts at once.
 */
public class EventPlugin extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent()
				.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", new Bundle())
				.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getTitle()));
		finish();
	}
}
