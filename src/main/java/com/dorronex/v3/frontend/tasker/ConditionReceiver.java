package com.dorronex.v3.frontend.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The Tasker/Locale plug-in's condition receiver: after a REQUEST_QUERY the host asks it whether
 * the event happened, handing back the pass-through data of the request. A query with that data is
 * the requested event; any other query (the host also polls) is answered "unknown".
 */
public class ConditionReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		setResultCode(intent.getBundleExtra(TaskerBridge.Event.EXTRA_PASS_THROUGH_DATA) != null
				? TaskerBridge.RESULT_CONDITION_SATISFIED : TaskerBridge.RESULT_CONDITION_UNKNOWN);
	}
}
