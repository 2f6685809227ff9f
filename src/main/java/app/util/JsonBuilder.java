package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder
{
    private JSONObject json = new JSONObject();

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    // Returns the built object and starts a fresh one.
    public JSONObject build() {
        JSONObject result = this.json;
        this.json = new JSONObject();
        return result;
    }

    /**
     * A JSONException is swallowed, so any pair JSONObject rejects, such as a null key or a NaN
     * number, is silently left out.
     */
    public JsonBuilder put(String key, Object value) {
        try {
            this.json.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public JsonBuilder putBoolean(String key, boolean value) {
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }
}
