/*
 * Receives the broadcast sent when the user taps the ongoing connection notification, and stops
 * the owning service in response.
 */
package com.Calsanex.Remote2.Backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackendServiceBase$NotificationReceiver extends BroadcastReceiver 
{
	final BackendServiceBase service;
	public BackendServiceBase$NotificationReceiver(BackendServiceBase backendServiceBase) 
	{
		service = backendServiceBase;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		service.stopSelf();
	}
}
