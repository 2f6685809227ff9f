/*
 * Abstract Android service that keeps one client connection to the backend and passes its traffic
 * to subclasses. Each start calls connect, which creates a ClientConnection lazily; the listener
 * callbacks set the state, tell the subclass through onStateChanged, onPacket and onProgress, and
 * arm a one-shot alarm. AlarmReceiver then either sends a keep-alive and re-arms the alarm, or
 * reconnects. In non-persistent mode a delayed death broadcast stops the service; in persistent
 * mode an ongoing notification is shown, and tapping it stops the service.
 */
package com.Calsanex.Remote2.Backend;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.ConnectionStatus;
import com.Calsanex.Remote2.DrawableRes;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.Backend.connection.ClientConnection;
import com.Calsanex.Remote2.Backend.connection.ConnectionListener;
import com.dorronex.v3.backend.data.Packet;
import com.Calsanex.Remote2.util.AppUtils;

import java.util.Calendar;

abstract class BackendServiceBase extends Service implements ConnectionListener
{
	private static final String traceTag = "ComServiceBaseTrace";
	private static final String wakeLockTag = "UrComServiceWakeLock";

	private static final String alarmAction = "com.Calsanex.Remote.BackendClient.ALARM";
	private static final String deathAction = "com.Calsanex.Remote.BackendClient.DEATH";
	private static final String notificationAction = "com.Calsanex.Remote.BackendClient.NOTIF";
	
	/**
	 * Alarm delays in seconds: a keep-alive every 60 while connected, a reconnect 3 after a
	 * failure, and shutdown 300 after creation when the connection is not persistent.
	 */
	private static final int keepAliveSeconds = 60;
	private static final int retrySeconds = 3;
	private static final int deathSeconds = 300;
	
	/**
	 * Null until the first connect and again after disconnect, which forces the next connect to
	 * build a fresh ClientConnection.
	 */
	private ClientConnection connection;
	private ConnectionState state;
	private String sourceId;
	private PendingIntent alarmIntent;
	private PendingIntent deathIntent;
	private BackendServiceBase$AlarmReceiver alarmReceiver;
	private BackendServiceBase$DeathReceiver deathReceiver;
	private boolean deathScheduled;

	private Notification notification;
	private PendingIntent notificationIntent;
	private BackendServiceBase$NotificationReceiver notificationReceiver;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		state = ConnectionState.INITIAL;
		deathScheduled = false;

		// The generated source id is saved, so the same id stamps every packet across service
		// restarts.
		sourceId = AppSettings.getSourceId(this);
		if( sourceId == null )
		{
			sourceId = AppUtils.createSourceId(this);
			AppSettings.setSourceId(this, sourceId);
		}

		try
		{
			// Each receiver is registered only if it is not already held; if registration fails,
			// the error is logged and the service stops itself.
			if( alarmReceiver == null )
			{
				alarmReceiver = new BackendServiceBase$AlarmReceiver(this);
				this.registerReceiver(alarmReceiver, new IntentFilter(alarmAction));
			}
			if( deathReceiver == null )
			{
				deathReceiver = new BackendServiceBase$DeathReceiver(this);
				this.registerReceiver(deathReceiver, new IntentFilter(deathAction));
			}
			if( notificationReceiver == null )
			{
				notificationReceiver = new BackendServiceBase$NotificationReceiver(this);
				this.registerReceiver(notificationReceiver, new IntentFilter(notificationAction));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ConnectionStatus.logException( this, "BackendClient", ex );
			this.stopSelf();
		}
		
		// In non-persistent mode the service lives for deathSeconds after creation unless
		// cancelDeath runs first.
		if( !AppSettings.isPersistentConnection(this) )
			scheduleDeath();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Each unregister sits in its own try, so one failing receiver does not stop the others,
		// or the teardown below, from running.
		try
		{
			if( alarmReceiver != null )
			{
				this.unregisterReceiver(alarmReceiver);
				alarmReceiver = null;
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		try
		{
			if( deathReceiver != null )
			{
				this.unregisterReceiver(deathReceiver);
				deathReceiver = null;
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		try
		{
			if( notificationReceiver != null )
			{
				this.unregisterReceiver(notificationReceiver);
				notificationReceiver = null;
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		
		hideNotification();
		cancelDeath();
		forceDisconnect();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		// Older platforms call onStart directly; overriding onStartCommand bypasses its default
		// call to onStart, so handleIntent runs once per start.
		handleIntent(intent); 
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		handleIntent(intent); 
		// START_STICKY asks the system to restart the service after it is killed; the base
		// handleIntent ignores the intent, so a null intent on restart still reconnects.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	public boolean isConnected()
	{
		return connection != null && connection.isConnected();
	}

	public void forceDisconnect()
	{
		state = ConnectionState.FORCE_DISCONNECTED;
		disconnect();
	}
	
	public ConnectionState getState()
	{
		return state;
	}

	public String getStateMessage()
	{
		String message;
		// NOTCONNECTED_UNKNOWNREASON has no case of its own and falls through to the disconnected
		// text.
		switch( state )
		{
			case CONNECTED:
				message = getString(StringIds.status_connected);
				break;
			case CONNECTING:
				message = getString(StringIds.status_connecting);
				break;
			case INITIAL:
				message = getString(StringIds.status_initial);
				break;
			case NOTCONNECTED_WAITINGFORINTERNET:
				message = getString(StringIds.status_waiting_for_internet);
				break;
			case FORCE_DISCONNECTED:
			default:
				message = getString(StringIds.status_disconnected);
				break;
		}
		return message;
	}

	public boolean isDeathScheduled()
	{
		return deathScheduled;
	}
	
	public String getSessionId()
	{
		Server settings = AppSettings.getServer(this);
		return settings == null 
			? ""
			: settings.sessionId;
	}
	
	protected void handleIntent(Intent intent)
	{
		connect();
	}
	
	protected synchronized void sendPacket(Packet packet, boolean canMerge, boolean canQuickSend)
	{
		// Set our source.
		packet.Source = sourceId;
		
		// The packet is dropped without error when not connected. Because this method is
		// synchronized with connect and disconnect, those methods cannot clear the connection
		// between the check and the send.
		if( isConnected() )
			connection.send(packet, canMerge, canQuickSend);
	}
	
	protected synchronized void connect()
	{
		// Notification visibility follows the persistence setting on every connect;
		// showNotification does nothing if a notification is already showing.
		if( !AppSettings.isPersistentConnection(this) )
			hideNotification();
		else
			showNotification();

		// Skip when a connection attempt is already running
		if( state != ConnectionState.CONNECTING )
		{
			// A connection that is already live is reported as connected again instead of
			// reconnecting.
			if( isConnected() )
			{
				onStateChanged(true);
			}
			else
			{
				// CONNECTING is set before connecting, so a repeated call, such as an alarm firing
				// mid-attempt, skips; onConnectionResult or onConnectionFailure moves the state
				// on.
				state = ConnectionState.CONNECTING;
				if( connection == null ) 
					connection = new ClientConnection(this, new Handler(), this);
				connection.connect();
			}
		}
	}

	protected synchronized void disconnect()
	{
		try
		{
			if( null != connection )
				connection.disconnect();
		}
		finally
		{
			// Clearing the field in finally drops the connection even if its disconnect throws.
			connection = null;
		}
		hideNotification();
	}
	
	@Override
	public void onConnectionResult(boolean connected)
	{
		// Both outcomes arm the same alarm: after 60 s AlarmReceiver sends a keep-alive, and after
		// 3 s it calls connect again if isConnected is false.
		if( connected )
		{
			state = ConnectionState.CONNECTED;
			onStateChanged(true);
			scheduleAlarm(keepAliveSeconds);
		}
		else
		{
			state = ConnectionState.NOTCONNECTED_UNKNOWNREASON;
			onStateChanged(false);
			scheduleAlarm(retrySeconds);
		}
	}

	/**
	 * A partial wake lock keeps the CPU running while the retry is scheduled. A CONNECTING or
	 * CONNECTED state becomes NOTCONNECTED_UNKNOWNREASON; other states are left as they were.
	 */
	@Override
	public void onConnectionFailure()
	{
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
		wl.acquire();
		
		if( state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED )
			state = ConnectionState.NOTCONNECTED_UNKNOWNREASON;
		onStateChanged(false);
		scheduleAlarm(retrySeconds);
		
		wl.release();
	}

	@Override
	public void onPacketReceived(Packet p)
	{
		onPacket(p);
	}

	@Override
	public void onTransferProgress(int current, int total)
	{
		onProgress(current, total);
	}
	
	// Cancel any pending timers
	private void cancelAlarm()
	{
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}

	void scheduleAlarm(int seconds)
	{
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
		// setting it replaces any pending keep-alive or retry alarm rather than adding a second
		// one.
		alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(alarmAction), PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.add(Calendar.SECOND, seconds);
		// Persistent mode wakes the device for the alarm; otherwise RTC waits until the device is
		// next awake, so a 60-second keep-alive may arrive late.
		final int type = AppSettings.isPersistentConnection(this) 
			? AlarmManager.RTC_WAKEUP 
			: AlarmManager.RTC;
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(type, alarmTime.getTimeInMillis(), alarmIntent);
	}

	public void scheduleDeath()
	{
		// Fires DeathReceiver 300 seconds from now without waking the device; calling this again
		// replaces the earlier death alarm.
		deathIntent = PendingIntent.getBroadcast(this, 0, new Intent(deathAction), PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar deathTime = Calendar.getInstance();
		deathTime.add(Calendar.SECOND, deathSeconds);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, deathTime.getTimeInMillis(), deathIntent);
		deathScheduled = true;
	}
	
	// Cancel any pending timers
	public void cancelDeath()
	{
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(deathIntent);
		deathScheduled = false;
	}

	private void showNotification()
	{
		// Built once and kept until hideNotification clears it, so repeated connects do not post
		// it again.
		if( notification == null )
		{
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(DrawableRes.notification_icon, getString(StringIds.notification_ticker), System.currentTimeMillis());
			// The ongoing flag keeps the user from clearing it; auto-cancel removes it when
			// tapped, and the tap sends the broadcast that NotificationReceiver turns into
			// stopSelf.
			notification.flags = Notification.FLAG_ONGOING_EVENT 
				| Notification.FLAG_AUTO_CANCEL;
			notificationIntent = PendingIntent.getBroadcast(this, 0, new Intent(notificationAction), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, getString(StringIds.notification_title), getString(StringIds.notification_text),
				notificationIntent);
			notificationManager.notify(0, notification);
       }
	}
	
	private void hideNotification()
	{
		if( notification != null )
		{
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
			notification = null;
		}
	}
	
	/**
	 * Subclass hooks: onStateChanged receives connection results and failures, and connect calls
	 * it again when already connected; onPacket and onProgress relay connection data.
	 */
	public abstract void onStateChanged(boolean isConnected);
	public abstract void onPacket(Packet packet);
	public abstract void onProgress(int progress, int total);
}
