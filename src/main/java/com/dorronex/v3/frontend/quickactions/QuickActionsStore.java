package com.dorronex.v3.frontend.quickactions;

import android.content.Context;

import app.util2.Prefs;
import cache.RemotesCache;

import com.dorronex.v3.backend.data.Layout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quick-actions settings live as one JSON object in Prefs. The layout lives separately in
 * RemotesCache under the settings id, whose "QuickActions" prefix keeps it through a user cache
 * clear.
 */
public abstract class QuickActionsStore {

	public static class QuickActionSettings {
		public boolean show;
		public boolean editButton;
		public boolean dismiss;
		public boolean expand;
		public String id;

		public Layout layout;

		/**
		 * The layout is not serialized here; it only travels through RemotesCache.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("show", show);
			o.put("editButton", editButton);
			o.put("dismiss", dismiss);
			o.put("expand", expand);
			o.put("id", id);
			return o;
		}

		public static QuickActionSettings fromJson(JSONObject o) throws JSONException {
			QuickActionSettings s = new QuickActionSettings();
			s.show = o.getBoolean("show");
			s.editButton = o.getBoolean("editButton");
			s.dismiss = o.getBoolean("dismiss");
			s.expand = o.getBoolean("expand");
			s.id = o.getString("id");
			return s;
		}
	}

	/**
	 * Returns null when nothing is saved or the saved text is malformed. On a cache miss the
	 * layout stays null.
	 */
	public static QuickActionSettings load(Context context) {
		QuickActionSettings res;

		try {
			res = QuickActionSettings.fromJson(new JSONObject(Prefs.getQuickActionsJson(context)));
		} catch (JSONException e) {
			return null;
		}

		res.layout = new RemotesCache(context).getLayout(res.id);
		return res;
	}

	/**
	 * The layout is cached before the settings are written, so saved settings already have their
	 * layout.
	 */
	public static void save(Context context, QuickActionSettings settings) {
		new RemotesCache(context).putLayout(settings.id, settings.layout);

		try {
			Prefs.setQuickActionsJson(context, settings.toJson().toString());
		} catch (JSONException ignored) {
		}
	}
}
