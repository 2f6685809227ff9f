/*
 * Keeps the backend service's connection alive from its alarm broadcast, holding a partial wake
 * lock throughout. While connected it sends a KeepAlive packet and re-arms the 60-second alarm;
 * otherwise it starts a new connection attempt.
 */
package com.Calsanex.Remote2.Backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.dorronex.v3.backend.data.Packet;

public class BackendServiceBase$AlarmReceiver extends BroadcastReceiver 
{
	final BackendServiceBase service;
	public BackendServiceBase$AlarmReceiver(BackendServiceBase backendServiceBase) 
	{
		service = backendServiceBase;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UrComServiceWakeLock");
		wl.acquire();
		if( service.isConnected() )
		{
			Packet packet = new Packet();
			packet.KeepAlive = true;
			service.sendPacket(packet, false, false);
			// Re-arming is needed because scheduleAlarm sets a one-shot alarm, so each keep-alive
			// schedules the next.
			service.scheduleAlarm(60);
		}
		else
		{
			service.connect();
		}
		wl.release();
	}
}
