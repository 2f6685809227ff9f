/*
 * Keeps widget configs as one JSON object in Prefs, keyed by the widget id as a string, while each
 * config's layout lives separately in RemotesCache under its remoteId. saveConfig writes the
 * layout to the cache and then the JSON entry; getConfig reads the entry and reattaches the cached
 * layout. delete drops the entry and clears the cached layout when no other widget still points at
 * that remote.
 */
package com.dorronex.v3.frontend.widget;

import android.content.Context;

import app.util2.Prefs;
import cache.RemotesCache;

import com.dorronex.v3.backend.data.Layout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WidgetStore {

	public static class WidgetConfig {
		public int widgetId;
		public String remoteId;
		public boolean editable;
		
		public Layout layout;
		
		/**
		 * Only the id, remote id and editable flag are serialized; the layout is never part of the
		 * JSON and must come from the cache.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("widgetId", widgetId);
			o.put("remoteId", remoteId);
			o.put("editable", editable);
			return o;
		}
		
		public static WidgetConfig fromJson(JSONObject o) throws JSONException {
			WidgetConfig c = new WidgetConfig();
			c.widgetId = o.getInt("widgetId");
			c.remoteId = o.getString("remoteId");
			c.editable = o.getBoolean("editable");
			return c;
		}
	};
	
	private static WidgetConfig loadConfig(Context context, int widgetId) {
		String key = Integer.toString(widgetId);
		
		try {
			JSONObject o = readConfigJson(context);
			
			// Returns null both for an unknown id and for an entry whose fields can't be read.
			if (o.has(key))
				return WidgetConfig.fromJson(o.getJSONObject(key));
		} catch (JSONException ignored) {
			
		}
		
		return null;
	}
	
	private static JSONObject readConfigJson(Context context) {
		String src = Prefs.getWidgetsJson(context);
		
		try {
			// Stored text that can't be parsed is treated as an empty object, so the next
			// putConfig rewrites the store with just its own entry.
			return new JSONObject(src);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
	
	public static ArrayList<Integer> listWidgetIds(Context context) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		
		JSONObject o = readConfigJson(context);
		Iterator<String> keys = o.keys();
		
		// Keys are written with Integer.toString, so parsing them back yields the widget ids.
		while (keys.hasNext())
			res.add(Integer.parseInt(keys.next()));
		
		return res;
	}
	
	public static WidgetConfig getConfig(Context context, int widgetId) {
		WidgetConfig res;
		
		res = loadConfig(context, widgetId);		
				
		if (res != null) {
			String remoteId = res.remoteId;			
			RemotesCache remoteCache = new RemotesCache(context);			
			Layout cachedLayout = remoteCache.getLayout(remoteId);
			
			// If the cache has no layout, layout stays null and the builder shows its
			// invalid-layout view.
			if (cachedLayout != null) {
				res.layout = cachedLayout;
			}		
		}
		
		return res;
	}
	
	public static void saveConfig(Context context, WidgetConfig config) {
		String remoteId = config.remoteId;
		RemotesCache remoteCache = new RemotesCache(context);
		
		remoteCache.putLayout(remoteId, config.layout);
		
		putConfig(context, config);
	}
	
	private static void putConfig(Context context, WidgetConfig config) {
		String key = Integer.toString(config.widgetId);
		
		try {
			JSONObject o = readConfigJson(context);
			o.put(key, config.toJson());
			writeConfigJson(context, o);
		} catch (JSONException ignored) {			
		}
	}
	
	/**
	 * Removes the widget's entry, and its cached layout once no other widget uses that remote; an
	 * id without an entry is left as it is.
	 */
	public static void delete(Context context, int widgetId) {
		WidgetConfig config = loadConfig(context, widgetId);
		
		if (config == null)
			return;
		
		JSONObject o = readConfigJson(context);
		// The entry is removed and written back before the scan below, so the deleted widget never
		// counts as a remaining user of its own remote.
		o.remove(Integer.toString(widgetId));
		writeConfigJson(context, o);
		
		for (int id : listWidgetIds(context)) {
			WidgetConfig other = loadConfig(context, id);
			if (other != null && config.remoteId.equals(other.remoteId))
				return;
		}
		
		new RemotesCache(context).removeLayout(config.remoteId);
	}
	
	private static void writeConfigJson(Context context, JSONObject o) {
		Prefs.setWidgetsJson(context, o.toString());
	}
	
}
