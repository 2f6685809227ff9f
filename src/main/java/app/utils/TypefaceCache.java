/*
 * Loads typefaces from the app's assets by file name and keeps each one in a shared Hashtable, so
 * each file is read from assets at most once after it loads. getFontAwesome and getIcoMoon call
 * the loader with fixed file names.
 */
package app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public abstract class TypefaceCache {

    private static final Hashtable fontCache = new Hashtable();

    public static Typeface getFontAwesome(Context context) {
        return loadTypeface(context, "fontawesome-webfont.ttf");
    }

    public static Typeface getIcoMoon(Context context) {
        return loadTypeface(context, "icomoon.ttf");
    }

    public static Typeface loadTypeface(Context context, String fileName) {
        // The check, load and store all run under the table's lock, so concurrent first calls for
        // one name load it only once.
        synchronized (fontCache) {
            if (!fontCache.containsKey(fileName)) {
                try {
                    fontCache.put(fileName, Typeface.createFromAsset(context.getApplicationContext().getAssets(), fileName));
                } catch (Exception x) {
                    Log.e("Typefaces", "Could not get typeface '" + fileName + "' because " + x.getMessage());
                    return null;
                }
            }
            return (Typeface) fontCache.get(fileName);
        }
    }
}
