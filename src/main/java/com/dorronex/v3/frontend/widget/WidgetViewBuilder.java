/*
 * Builds the RemoteViews tree for one widget from its WidgetConfig. build sets up the outer frame
 * and the settings button, then walks the layout's Default control recursively through
 * addControlView, which nests each child into its parent's widgetBox container. Button controls
 * get a background colour, an icon, image or text, and a broadcast PendingIntent to
 * BackendReceiver carrying the control's tap URI. The tap counter is only reset in the
 * constructor, so a second build on the same instance continues numbering where the first stopped.
 */
package com.dorronex.v3.frontend.widget;

import app.util.AppUtil;
import app.util.IconUtils;
import app.util2.Prefs;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.Calsanex.Remote.R;
import com.dorronex.v3.backend.core.BackendReceiver;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.widget.WidgetStore.WidgetConfig;

import java.util.Locale;

public class WidgetViewBuilder {

	private WidgetConfig config;
	private Context context;
	// Counts tap targets so every PendingIntent gets its own action
	private int tapIndex;
	
	public WidgetViewBuilder(Context context, WidgetConfig config) {
		this.context = context;
		this.config = config;
		
		tapIndex = 0;
	}

	private void addControlView(RemoteViews parent, Control ctrl)
	{
		// The widget id is part of the action, so taps from different widgets don't share intents.
		String tapPrefixValue = String.format(Locale.US, "com.example.app.WIDGET_TAP_ID_%d_INDEX_", config.widgetId);
		
		// Incremented for every control, containers included: under a vertical root and one row,
		// the first button's action ends in "_INDEX_3".
		tapIndex += 1;
		
		// The default button colour is the second theme colour, light unless the theme pref is
		// "dark"; it is used only when the control has no Color of its own.
		int defaultButtonColor = Color.parseColor(AppUtil.themeColors[1].light);
		
		if (Prefs.getTheme(context).equals("dark")) {
			defaultButtonColor = Color.parseColor(AppUtil.themeColors[1].dark);
		}
		
		// Types 3 and 13 share one layout. For type 3 the visual is chosen in order icon, image,
		// then text, and the tap is bound to whichever view was shown, or to the whole box when
		// none is; other types here get a plain coloured box tapped as a whole.
		if (ctrl.Type == 3 || ctrl.Type == 13)
		{			
			RemoteViews child = new RemoteViews(context.getPackageName(), R.layout.widget_button_box);
			int clickTarget = R.id.widgetButtonText;
			
			if (ctrl.Color != null) {
				child.setInt(R.id.widgetBox, "setBackgroundColor", AppUtil.parseColor(ctrl.Color));
			} else {			
				child.setInt(R.id.widgetBox, "setBackgroundColor", defaultButtonColor);
			}
			
			if (ctrl.Type == 3)
			{
				clickTarget = R.id.widgetButtonImg;
				
				if (ctrl.Icon != null)
				{					
					child.setViewVisibility(R.id.widgetButtonImg, View.VISIBLE);
					
					child.setImageViewBitmap(R.id.widgetButtonImg, IconUtils.renderIcon(context, ctrl.Icon));
				} else if (ctrl.Image != null) {
					child.setViewVisibility(R.id.widgetButtonImg, View.VISIBLE);
					
					child.setImageViewBitmap(R.id.widgetButtonImg, IconUtils.decodeDrawableWithGravity(context, ctrl.Image, android.view.Gravity.CENTER).getBitmap());				
				} else if (ctrl.Text != null && ctrl.Text.length() > 0) {
					clickTarget = R.id.widgetIconText;
					
					child.setViewVisibility(R.id.widgetIconText, View.VISIBLE);
					child.setTextViewText(R.id.widgetIconText, ctrl.Text);
				} else {
					clickTarget = R.id.widgetBox;
				}
			} else if (ctrl.Type == 4) {
				if (ctrl.Text != null && ctrl.Text.length() > 0) {
					child.setViewVisibility(R.id.widgetButtonText, View.VISIBLE);
					child.setTextViewText(R.id.widgetButtonText, ctrl.Text);
				} else {
					clickTarget = R.id.widgetBox;
				}
			} else {
				clickTarget = R.id.widgetBox;
			}
			
			if (ctrl.OnTap != null)
			{
				String URI = ctrl.OnTap.URI;
				
				Intent actionIntent = new Intent(context, BackendReceiver.class).putExtra("URI", URI);
				
				actionIntent.putExtra("URI", URI);
				// Intents that differ only in extras count as the same PendingIntent, so with
				// request code 0 and FLAG_UPDATE_CURRENT each tap target needs this distinct
				// action, or all buttons would end up sharing the last URI.
				actionIntent.setAction(tapPrefixValue + Integer.toString(tapIndex));
				
				child.setOnClickPendingIntent(clickTarget, PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			}

			parent.addView(R.id.widgetBox, child);
		} else if (ctrl.Type == 4) {
			// Type 4 shows its text across the full button and binds the tap to the whole box.
			RemoteViews child = new RemoteViews(context.getPackageName(), R.layout.widget_button_box);
			
			if (ctrl.Color != null) {
				child.setInt(R.id.widgetBox, "setBackgroundColor", AppUtil.parseColor(ctrl.Color));
			} else {			
				child.setInt(R.id.widgetBox, "setBackgroundColor", defaultButtonColor);
			}
			
			if (ctrl.Text != null && ctrl.Text.length() > 0) {
				child.setViewVisibility(R.id.widgetButtonText, View.VISIBLE);
				child.setTextViewText(R.id.widgetButtonText, ctrl.Text);
			}			
			
			if (ctrl.OnTap != null)
			{
				String URI = ctrl.OnTap.URI;
				
				Intent actionIntent = new Intent(context, BackendReceiver.class).putExtra("URI", URI);
				
				actionIntent.putExtra("URI", URI);
				actionIntent.setAction(tapPrefixValue + Integer.toString(tapIndex));
				
				child.setOnClickPendingIntent(R.id.widgetBox, PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			}
			
			parent.addView(R.id.widgetBox, child);
		} else if (ctrl.Type == 21) {
			// Rows and columns recurse into their children; a null Children list yields an empty
			// container.
			RemoteViews child = new RemoteViews(context.getPackageName(), R.layout.widget_horizontal);

			if (ctrl.Children != null)
				for (Control c : ctrl.Children)
					addControlView(child, c);
			
			parent.addView(R.id.widgetBox, child);
		} else if (ctrl.Type == 20) {
			RemoteViews child = new RemoteViews(context.getPackageName(), R.layout.widget_vertical);

			if (ctrl.Children != null)
				for (Control c : ctrl.Children)
					addControlView(child, c);
			
			parent.addView(R.id.widgetBox, child);
		} else {			
			// Any other type renders as a red box reading "error" with no tap action.
			RemoteViews child = new RemoteViews(context.getPackageName(), R.layout.widget_button_box);
			
			child.setViewVisibility(R.id.widgetButtonText, View.VISIBLE);
			child.setTextViewText(R.id.widgetButtonText, "error");			
			
			child.setInt(R.id.widgetBox, "setBackgroundColor", 0xFFFF0000);
			
			parent.addView(R.id.widgetBox, child);
		}
	}
	
	public RemoteViews build()
	{
		int appWidgetId = config.widgetId;		
		
		RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		
		// Hides the loading view and clears whatever the layout defines in widgetBox before the
		// built tree is added.
		widget.setViewVisibility(R.id.widgetLoading, View.GONE);
		widget.setViewVisibility(R.id.widgetBack, View.VISIBLE);
		widget.removeAllViews(R.id.widgetBox);
		
		widget.setViewVisibility(R.id.widgetSettings, config.editable ? View.VISIBLE : View.GONE);
		
		if (config.editable) {
			Intent intent = new Intent(context, WidgetConfigActivity.class);
			
			// The edit action carries the widget id, which keeps each widget's settings
			// PendingIntent separate; the opened activity receives the id and a config flag.
			intent.setAction(String.format(Locale.US, "com.example.app.WIDGET_EDIT_%d", appWidgetId));
			intent.putExtra("config", true);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			
			widget.setOnClickPendingIntent(R.id.widgetSettings, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			// "#44000000" is a translucent black backdrop behind the settings button.
			widget.setInt(R.id.widgetSettings, "setBackgroundColor", Color.parseColor("#44000000"));
		}
		
		if (config.layout != null && config.layout.Default != null)
		{
			addControlView(widget, config.layout.Default);
		} else {
			// Without a layout, a red invalid-layout box is wrapped in a row inside a column,
			// matching the nesting that toLayout produces.
			RemoteViews childA = new RemoteViews(context.getPackageName(), R.layout.widget_button_box);
			
			childA.setViewVisibility(R.id.widgetButtonText, View.VISIBLE);
			childA.setTextViewText(R.id.widgetButtonText, context.getText(R.string.invalid_layout));
			childA.setInt(R.id.widgetBox, "setBackgroundColor", 0xFFFF0000);
			
			RemoteViews childB = new RemoteViews(context.getPackageName(), R.layout.widget_horizontal);			
			childB.addView(R.id.widgetBox, childA);
			
			RemoteViews childC = new RemoteViews(context.getPackageName(), R.layout.widget_vertical);			
			childC.addView(R.id.widgetBox, childB);
			widget.addView(R.id.widgetBox, childC);
		}
		
		return widget;
	}
	
}
