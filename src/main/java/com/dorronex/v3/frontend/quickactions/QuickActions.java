package com.dorronex.v3.frontend.quickactions;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.Calsanex.Remote.R;

/**
 * Posts the quick-actions notification from the stored settings, or takes it down.
 */
public abstract class QuickActions {

	private static final int NOTIFICATION_ID = 1;

	// Channel importance cannot change once created, so "expand" gets its own high-importance
	// channel.
	private static final String CHANNEL_ID = "quick_actions";
	private static final String CHANNEL_EXPANDED_ID = "quick_actions_expanded";

	/**
	 * Shows or refreshes the notification when the stored settings say show, and takes it down
	 * otherwise or when nothing is saved.
	 */
	public static void start(Context context) {
		QuickActionsStore.QuickActionSettings settings = QuickActionsStore.load(context);

		if (settings == null || !settings.show) {
			stop(context);
			return;
		}

		createChannels(context);

		QuickActionsViews views = new QuickActionsViews(context, settings);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
				settings.expand ? CHANNEL_EXPANDED_ID : CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_quick_actions_notification)
				.setOngoing(!settings.dismiss)
				.setPriority(settings.expand ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT)
				.setOnlyAlertOnce(true)
				.setShowWhen(false);

		// From API 24 the collapsed notification has no edit button; it shows when maximized.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.setCustomContentView(views.buildExpandedViews());
			builder.setCustomBigContentView(views.buildNormalViews());
		} else {
			builder.setCustomContentView(views.buildNormalViews());
		}

		NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
	}

	public static void stop(Context context) {
		NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
	}

	private static void createChannels(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		NotificationManager manager = context.getSystemService(NotificationManager.class);

		NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.quick_actions_channel), NotificationManager.IMPORTANCE_LOW);
		channel.setShowBadge(false);
		manager.createNotificationChannel(channel);

		NotificationChannel expanded = new NotificationChannel(CHANNEL_EXPANDED_ID,
				context.getString(R.string.quick_actions_channel_expanded), NotificationManager.IMPORTANCE_HIGH);
		expanded.setShowBadge(false);
		expanded.setSound(null, null);
		manager.createNotificationChannel(expanded);
	}
}
