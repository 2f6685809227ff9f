package com.dorronex.v3.frontend.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Refreshes home-screen widgets from stored configurations and removes stored data when widgets
 * are deleted. onUpdate first imports widget files through WidgetLayouts, then rebuilds each
 * requested id through the static updateWidget, which WidgetConfig also calls after saving.
 */
public class WidgetProvider extends AppWidgetProvider {
	private static final String TAG = "UrWidgetProvider";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		Log.d(TAG, "Updating widgets");
		
		// Runs once per update batch, before any widget is rebuilt.
		WidgetLayouts.importWidgetFiles(context);
		
		for(int id : ids) {
			Log.d(TAG, "Updating widget " + id);
			
			updateWidget(context, manager, id);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] ids) {
		try	{
			// The loop sits inside the try, so an exception on one id leaves the remaining ids
			// undeleted, and only a log line and the message are written.
			for(int id : ids) {
				WidgetStore.delete(context, id);
			}
		} catch(Exception e) {
			Log.d(TAG, "Error while deleting widgets...");
			System.out.print(e.getMessage());
		}
	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
		
	}
	
	/**
	 * Static so WidgetConfig.save can refresh a single widget. An id with no stored data gets a
	 * default WidgetStore.WidgetConfig, which is not saved. Any exception is logged and the widget
	 * is not updated.
	 */
	public static void updateWidget(Context context, AppWidgetManager manager, int id) {
		RemoteViews widget;

		try {			
			WidgetStore.WidgetConfig widgetInfo = WidgetStore.getConfig(context, id);
			
			if (widgetInfo == null) {
				widgetInfo = new WidgetStore.WidgetConfig();
				widgetInfo.widgetId = id;
				widgetInfo.editable = false;
				Log.d(TAG, "Widget not found, creating new widget");
			} else {
				Log.d(TAG, "Widget found");
			}
			
			// The built view is passed to the manager even when it is null. The log lines below
			// only record which case occurred.
			widget = new WidgetViewBuilder(context, widgetInfo).build();
			
			if (widget == null) 
				Log.d(TAG, "Widget view is null >.<");
			else
				Log.d(TAG, "Widget view is not null");
			
			manager.updateAppWidget(id, widget);
		} catch(Exception e) {
			System.out.print(e.getMessage());
			Log.d(TAG, "Could not update widget " + id, e);
		}
	}
}
