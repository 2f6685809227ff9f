package com.dorronex.v3.frontend.tasker;

import android.content.Intent;
import android.os.Bundle;

/**
 * Helpers for the Tasker/Locale plug-in protocol.
 */
public abstract class TaskerBridge
{
	/**
	 * The condition receiver's answers to the host's QUERY_CONDITION.
	 */
	public static final int RESULT_CONDITION_SATISFIED = 16;
	public static final int RESULT_CONDITION_UNKNOWN = 18;

	/**
	 * An event that this app raises in Tasker, sent as a REQUEST_QUERY broadcast.
	 */
	public static abstract class Event
	{
		public static final String EXTRA_MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";
		public static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
		private static int lastMessageId;

		/**
		 * Gives the query a new message id, so Tasker can match its data to it.
		 */
		public static synchronized void prepare(Intent intent)
		{
			intent.putExtra(EXTRA_MESSAGE_ID, ++lastMessageId);
		}

		/**
		 * Data that Tasker hands back to the plug-in when it queries the event's condition.
		 */
		public static void putData(Intent intent, Bundle data)
		{
			intent.putExtra(EXTRA_PASS_THROUGH_DATA, data);
		}
	}
}
