/*
 * Receives the delayed shutdown broadcast that the service schedules when the connection is not
 * persistent, and stops the owning service.
 */
package com.Calsanex.Remote2.Backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackendServiceBase$DeathReceiver extends BroadcastReceiver 
{
	final BackendServiceBase service;
	public BackendServiceBase$DeathReceiver(BackendServiceBase backendServiceBase) 
	{
		service = backendServiceBase;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		service.stopSelf();
	}
}
