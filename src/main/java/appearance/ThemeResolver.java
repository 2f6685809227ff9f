package appearance;

import android.content.Context;

import app.util2.Prefs;

/**
 * Tells which of the two app themes the user picked (pref "theme", "light" or "dark").
 */
public abstract class ThemeResolver {
    public enum Theme {
        LIGHT, DARK
    }

    public static Theme resolve(Context context) {
        return "dark".equalsIgnoreCase(Prefs.getTheme(context)) ? Theme.DARK : Theme.LIGHT;
    }
}
