/*
 * Static helpers that read styled attribute values from a TypedArray or a TintTypedArray. For
 * color state lists and drawables, a nonzero resource id at the index is first loaded through
 * ResourceLoader. Only if that load yields null does the array's own decoding run. A dimension
 * that points at a theme attribute is resolved against the context's theme. TextAppearance uses
 * resolveColorStateList and resolveIndex when it reads a text appearance style.
 */
package app.fonts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import compatres.ResourceLoader;

public abstract class AttributeReader {

    /**
     * Returns the ResourceLoader result when the index holds a resource id that it can load. A
     * missing index, an inline color (resource id 0) or a null load falls through to
     * typedArray.getColorStateList.
     */
    public static ColorStateList resolveColorStateList(Context context, TypedArray typedArray, int index) {
        ColorStateList resolved;
        int resId;
        if (typedArray.hasValue(index) && (resId = typedArray.getResourceId(index, 0)) != 0
                && (resolved = ResourceLoader.getColorStateList(context, resId)) != null) {
            return resolved;
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Uses the same lookup order as resolveColorStateList, for a TintTypedArray.
     */
    public static ColorStateList resolveColorStateListCompat(Context context, TintTypedArray compatibleTypedArray, int index) {
        ColorStateList resolved;
        int resId;
        if (compatibleTypedArray.hasValue(index) && (resId = compatibleTypedArray.getResourceId(index, 0)) != 0
                && (resolved = ResourceLoader.getColorStateList(context, resId)) != null) {
            return resolved;
        }
        return compatibleTypedArray.getColorStateList(index);
    }

    public static int readDimensionPixelSize(Context context, TypedArray typedArray, int index, int defaultValue) {
        TypedValue outValue = new TypedValue();
        if (typedArray.getValue(index, outValue)) {
            // A theme attribute reference is resolved against the current theme
            if (outValue.type == 2) {
                // The referenced attribute id becomes a one-entry attribute array, so its value
                // sits at index 0 of resolvedArray. That array is recycled before the method
                // returns.
                TypedArray resolvedArray = context.getTheme().obtainStyledAttributes(new int[]{outValue.data});
                defaultValue = resolvedArray.getDimensionPixelSize(0, defaultValue);
                resolvedArray.recycle();
                return defaultValue;
            }
            return typedArray.getDimensionPixelSize(index, defaultValue);
        }
        return typedArray.getDimensionPixelSize(index, defaultValue);
    }

    public static Drawable resolveDrawable(Context context, TypedArray typedArray, int index) {
        Drawable resolved;
        int resId;
        if (typedArray.hasValue(index) && (resId = typedArray.getResourceId(index, 0)) != 0
                && (resolved = ResourceLoader.getDrawable(context, resId)) != null) {
            return resolved;
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Picks index1 when the array defines it, otherwise index2 whether or not that one is set.
     * TextAppearance uses this to prefer fontFamily over its fallback attribute.
     */
    static int resolveIndex(TypedArray typedArray, int index1, int index2) {
        if (typedArray.hasValue(index1)) {
            return index1;
        }
        return index2;
    }

    public static TextAppearance readTextAppearance(Context context, TypedArray typedArray, int index) {
        int resId;
        // Returns null when the attribute is absent or holds no resource id, so callers must check
        // the result before using it.
        if (typedArray.hasValue(index) && (resId = typedArray.getResourceId(index, 0)) != 0) {
            return new TextAppearance(context, resId);
        }
        return null;
    }

    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
