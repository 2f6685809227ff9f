/*
 * Renders home-screen widgets: onUpdate first imports any converted widget files into WidgetStore,
 * then for each id updateWidget loads the stored config and pushes the RemoteViews built by
 * WidgetViewBuilder. A missing config is replaced by a non-editable one with no layout, which the
 * builder shows as a red invalid-layout box.
 */
package com.dorronex.v3.frontend.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import com.dorronex.v3.frontend.widget.WidgetStore.WidgetConfig;

public abstract class UnifiedWidgetProvider extends AppWidgetProvider
{
	public static void updateWidget (Context context, AppWidgetManager appWidgetManager,	int appWidgetId)
	{
		try
		{		
			// Exceptions from loading or building are printed to stdout, and updateAppWidget is
			// not reached, so the host keeps whatever views it already had.
			WidgetConfig config = WidgetStore.getConfig(context, appWidgetId);
						
			if (config == null) {
				config = new WidgetConfig();
				config.widgetId = appWidgetId;
				config.editable = false;
			}
				
			appWidgetManager.updateAppWidget(appWidgetId, new WidgetViewBuilder(context, config).build());
		} catch (Exception e)
		{
			System.out.print(e.getMessage());
			
			new StringBuilder().append("Could not update widget ").append(appWidgetId);			
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			for (int id : appWidgetIds) {
				
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Runs before the loop so configs imported from files are already stored when each widget
		// is rendered.
		WidgetLayouts.importWidgetFiles(context);		
		
		for (int appWidgetId : appWidgetIds)
		{
			new StringBuilder().append("Updating widget ").append(appWidgetId);
			
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
	}
}
