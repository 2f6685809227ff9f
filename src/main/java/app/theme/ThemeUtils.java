package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeUtils {

    final private static int[] themeAttrs = {
            android.R.attr.theme,
            androidx.appcompat.R.attr.theme
    };
    final private static int[] styleAttrs = {
            com.google.android.material.R.attr.materialThemeOverlay
    };

    /**
     * Reads the first attribute and falls back to the second only when the first resolves to 0.
     * The TypedArray is recycled before returning.
     */
    private static int getThemeResourceId(Context baseContext, AttributeSet attrs) {
        TypedArray attributes = baseContext.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = attributes.getResourceId(0, 0);
        // If the first one is not specified, look for the second one
        if (themeId == 0) {
            themeId = attributes.getResourceId(1, 0);
        }
        attributes.recycle();
        return themeId;
    }

    private static int getStyleResourceId(Context baseContext, AttributeSet attrs,
                                          int defStyleAttr, int defStyleRes) {
        TypedArray attributes = baseContext.obtainStyledAttributes(attrs, styleAttrs,
                defStyleAttr, defStyleRes);
        int styleId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return styleId;
    }

    /**
     * Use the given attributes (from XML) to retrieve the styleId to theme the
     * new context to return.
     *
     * @param baseContext parent context to base the theme on.
     */
    public static Context createThemedContext(Context baseContext, AttributeSet attrs,
                                              int defStyleAttr, int defStyleRes) {
        int styleId = getStyleResourceId(baseContext, attrs, defStyleAttr, defStyleRes);
        // Wraps only when a style is set and the base context is not already a ContextThemeWrapper
        // with that same style id. This keeps repeated inflation from stacking identical wrappers.
        // Otherwise the base context is returned unchanged.
        boolean alreadyThemed = (baseContext instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) baseContext).getThemeResId() == styleId);
        if (styleId != 0 && !alreadyThemed) {
            Context newContext = new ContextThemeWrapper(baseContext, styleId);
            int themeId = getThemeResourceId(baseContext, attrs);
            if (themeId != 0) {
                // Applied with force set to true, so the theme's values override those already set
                // from styleId.
                newContext.getTheme().applyStyle(themeId, true);
            }
            return newContext;
        }
        return baseContext;
    }
}
