/*
 * Reads a text appearance style into public fields and applies it to a TextPaint, loading its font
 * either at once or through an asynchronous ResourcesCompat request. cachedTypeface holds the best
 * typeface so far, and fontResolved marks that no further loading will happen. When nothing is
 * cached, ensureTypeface builds a fallback from the family name or the typeface index. When
 * hasFontResource reports the font ready, applyShadowAndColor and applyToPaint take a synchronous
 * path. Otherwise applyTextAppearance sets the fallback at once, and fetchFont replaces it when
 * the real font arrives.
 */
package app.fonts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat;

import attrs.Styleable;

public class TextAppearance {

    private Typeface cachedTypeface;
    public final boolean allCaps;
    public float textSize;
    public final ColorStateList textColor;
    public final String fontFamily;
    public final ColorStateList linkTextColor;
    public final ColorStateList hintTextColor;

    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final int textStyle;
    public final int typefaceIndex;
    private final int fontResourceId;
    /**
     * Set by any path that ends loading, whether it succeeded or not. Once set, loadTypeface and
     * fetchFont stop requesting the font again.
     */
    private boolean fontResolved;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    public TextAppearance(Context context, int index) {
        this.fontResolved = false;
        TypedArray typedArray =
            context.obtainStyledAttributes(
                index, Styleable.textAppearance);
        this.textSize = typedArray.getDimension(
                Styleable.textAppearanceTextSize, 0.0F);
        this.textColor = AttributeReader.resolveColorStateList(context,
                typedArray, Styleable.textAppearanceTextColor);
        this.linkTextColor = AttributeReader.resolveColorStateList(context,
                typedArray, Styleable.textAppearanceLinkTextColor);
        this.hintTextColor = AttributeReader.resolveColorStateList(context,
                typedArray, Styleable.textAppearanceHintTextColor);
        this.textStyle = typedArray.getInt(
                Styleable.textAppearanceTextStyle, 0);
        this.typefaceIndex = typedArray.getInt(
                Styleable.textAppearanceTypeface, 1);
        // The fontFamily attribute wins when present. Otherwise both the resource id and the
        // string come from the fallback index, and either may be 0 or null.
        int fontFamilyIndex =
            AttributeReader.resolveIndex(typedArray,
                Styleable.textAppearanceFontFamily,
                Styleable.textAppearanceFontFamilyFallback);
        this.fontResourceId = typedArray.getResourceId(fontFamilyIndex, 0);
        this.fontFamily = typedArray.getString(fontFamilyIndex);
        this.allCaps = typedArray.getBoolean(
                Styleable.textAppearanceTextAllCaps, false);
        this.shadowColor = AttributeReader.resolveColorStateList(context,
                typedArray, Styleable.textAppearanceShadowColor);
        this.shadowDx = typedArray.getFloat(
                Styleable.textAppearanceShadowDx, 0.0F);
        this.shadowDy = typedArray.getFloat(
                Styleable.textAppearanceShadowDy, 0.0F);
        this.shadowRadius = typedArray.getFloat(
                Styleable.textAppearanceShadowRadius, 0.0F);

        // Letter spacing is read from a second attribute set of the same style. hasLetterSpacing
        // records whether the style set it at all, so applyTypefaceToPaint leaves the paint's
        // spacing alone when it is absent.
        typedArray.recycle();
        TypedArray typography =
            context.obtainStyledAttributes(index, Styleable.textLetterSpacing);
        hasLetterSpacing = typography.hasValue(Styleable.textLetterSpacingValue);
        letterSpacing = typography.getFloat(Styleable.textLetterSpacingValue, 0F);
        typography.recycle();
    }

    private void ensureTypeface() {
        // A family name is tried first. If that leaves nothing, the typeface index picks a system
        // family: for example, 2 gives SERIF, and any value outside 1 to 3 gives DEFAULT.
        // textStyle is then applied to the chosen family.
        if (cachedTypeface == null && fontFamily != null) {
            this.cachedTypeface = Typeface.create(fontFamily, textStyle);
        }
        if (cachedTypeface == null) {
            switch (typefaceIndex) {
                case 1:
                    cachedTypeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    cachedTypeface = Typeface.SERIF;
                    break;
                case 3:
                    cachedTypeface = Typeface.MONOSPACE;
                    break;
                default:
                    cachedTypeface = Typeface.DEFAULT;
                    break;
            }
            cachedTypeface = Typeface.create(cachedTypeface, textStyle);
        }
    }

    private boolean hasFontResource(Context context) {
        // Returns true outright when ColorSet.shouldLoadFontsSynchronously() holds. Otherwise it
        // returns true only when ResourcesCompat already has the font resource cached; a
        // fontResourceId of 0 gives false.
        if (ColorSet.shouldLoadFontsSynchronously())
            return true;
        else
        return (fontResourceId != 0 ?
                ResourcesCompat.getCachedFont(context, fontResourceId) : null)
                != null;
    }

    public Typeface getTypeface() {
        ensureTypeface();
        return cachedTypeface;
    }

    public Typeface loadTypeface(Context context) {
        // Once the font is resolved, repeated calls return the same typeface without touching
        // resources. A restricted context skips loading, and load failures are caught.
        // ensureTypeface then supplies the fallback, so a failed load still ends with a usable
        // typeface.
        if (fontResolved) return cachedTypeface;
        if (! context.isRestricted()) {
            try {
                cachedTypeface = ResourcesCompat.getFont(context, fontResourceId);
                if (cachedTypeface != null) cachedTypeface = Typeface.create(cachedTypeface, textStyle);
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            } catch (Exception e) {
                new StringBuilder().append("Error loading font ").append(fontFamily);
            }
        }
        ensureTypeface();
        fontResolved = true;
        return cachedTypeface;
    }

    public void fetchFont(Context context, final BackendStatusListener callback) {
        if (hasFontResource(context)) {
            loadTypeface(context);
        } else ensureTypeface();
        // With no font resource there is nothing to fetch, so the fallback counts as final. A
        // resolved typeface is reported at once with persistent set to true, while asynchronous
        // results below report false.
        if (fontResourceId == 0) this.fontResolved = true;
        if (fontResolved) {
            callback.onFontRetrieved(cachedTypeface, true);
            return;
        }
        try {
            ResourcesCompat.FontCallback
                fontCallback = new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrievalFailed(int reason) {
                    TextAppearance.this.fontResolved = true;
                    callback.onFontRetrievalFailed(reason);
                }

                @Override
                public void onFontRetrieved(Typeface typeface) {
                    // The asynchronously delivered font replaces the fallback in cachedTypeface,
                    // styled with textStyle, before the caller is told.
                    TextAppearance.this.cachedTypeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                    TextAppearance.this.fontResolved = true;
                    callback.onFontRetrieved(TextAppearance.this.cachedTypeface, false);
                }
            };
            ResourcesCompat.getFont(context, fontResourceId, fontCallback, null);
        } catch (Resources.NotFoundException e) {
            // A failed request still marks the appearance resolved, so later calls stop retrying,
            // and the caller receives a failure reason code.
            this.fontResolved = true;
            callback.onFontRetrievalFailed(1);
            return;
        } catch (Exception e) {
            new StringBuilder().append("Error loading font ").append(fontFamily);
            this.fontResolved = true;
            callback.onFontRetrievalFailed(-3);
            return;
        }
    }

    public void applyTextAppearance(Context context, final TextPaint paint, final BackendStatusListener callback) {
        // The fallback typeface is applied first so text can be drawn immediately. The wrapped
        // callback applies the fetched typeface to the same paint when it arrives.
        applyTypefaceToPaint(paint, getTypeface());
        fetchFont(context, new BackendStatusListener() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean persistent) {
                TextAppearance.this.applyTypefaceToPaint(paint, typeface);
                callback.onFontRetrieved(typeface, persistent);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    public void applyShadowAndColor(Context context, TextPaint paint, BackendStatusListener callback) {
        applyToPaint(context, paint, callback);
        // Text and shadow colors are picked for the paint's drawableState, falling back to each
        // list's default color. Without a shadow color list, the shadow color is 0.
        ColorStateList textColors =
                textColor;
        if (textColors != null) {
            paint.setColor(textColors
                    .getColorForState(paint.drawableState, textColors
                            .getDefaultColor()));
        } else {
            paint.setColor(-16777216);
        }
        float radius = shadowRadius;
        float dx = shadowDx;
        float dy = shadowDy;
        ColorStateList shadowColors =
                shadowColor;
        int color = 0;
        if (shadowColors != null)
            color =
                    shadowColors
                            .getColorForState(paint.drawableState, shadowColors
                                    .getDefaultColor());
        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void applyToPaint(Context context, TextPaint paint, BackendStatusListener callback) {
        // A ready font is applied synchronously. Otherwise the asynchronous path may change the
        // paint after this method returns.
        if (hasFontResource(context)) {
            applyTypefaceToPaint(paint, loadTypeface(context));
        } else {
            applyTextAppearance(context, paint, callback);
        }
    }

    public void applyTypefaceToPaint(TextPaint paint, Typeface tf) {
        paint.setTypeface(tf);
        // Style bits requested but not provided by the typeface are faked on the paint
        int fakeStyle =
                textStyle &
                        (tf.getStyle() ^
                                0xFFFFFFFF);
        // For example, textStyle 3 (bold and italic) on a typeface whose style is 1 (bold) leaves
        // fakeStyle 2. That gives no fake bold but a -0.25 skew standing in for italic.
        paint.setFakeBoldText(
                (fakeStyle & 0x1) != 0);
        paint.setTextSkewX(
                ((fakeStyle & 0x2) != 0) ? -0.25F : 0.0F);
        paint.setTextSize(this.textSize);
        if (hasLetterSpacing)
            paint.setLetterSpacing(letterSpacing);
    }
}
