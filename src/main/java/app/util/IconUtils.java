package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.utils.TypefaceCache;
import com.dorronex.v3.R;

/**
 * Maps one-byte icon codes to artwork two ways: ICONS holds drawable resource ids, and iconNameFor
 * gives glyph names that are drawn with an icon font.
 */
public abstract class IconUtils
{
    // Icon code, name, drawable and alternate drawable; the last entry is the fallback.
    public static IconEntry[] ICONS = new IconEntry[] {
        new IconEntry((byte)0, "left", R.drawable.remote_icon_left, R.drawable.remote_icon_left_active),
        new IconEntry((byte)1, "right", R.drawable.remote_icon_right, R.drawable.remote_icon_right_active),
        new IconEntry((byte)2, "up", R.drawable.remote_icon_up, R.drawable.remote_icon_up_active),
        new IconEntry((byte)3, "down", R.drawable.remote_icon_down, R.drawable.remote_icon_down_active),
        new IconEntry((byte)4, "play", R.drawable.remote_icon_play, R.drawable.remote_icon_play_active),
        new IconEntry((byte)5, "pause", R.drawable.remote_icon_pause, R.drawable.remote_icon_pause_active),
        new IconEntry((byte)6, "stop", R.drawable.remote_icon_stop, R.drawable.remote_icon_stop_active),
        new IconEntry((byte)7, "next", R.drawable.remote_icon_next, R.drawable.remote_icon_next_active),
        new IconEntry((byte)8, "previous", R.drawable.remote_icon_previous, R.drawable.remote_icon_previous_active),
        new IconEntry((byte)9, "ff", R.drawable.remote_icon_ff, R.drawable.remote_icon_ff_active),
        new IconEntry((byte)10, "rwd", R.drawable.remote_icon_rwd, R.drawable.remote_icon_rwd_active),
        new IconEntry((byte)11, "record", R.drawable.remote_icon_record, R.drawable.remote_icon_record_active),
        new IconEntry((byte)12, "vup", R.drawable.remote_icon_vup, R.drawable.remote_icon_vup_active),
        new IconEntry((byte)13, "vdown", R.drawable.remote_icon_vdown, R.drawable.remote_icon_vdown_active),
        new IconEntry((byte)14, "vmute", R.drawable.remote_icon_vmute, R.drawable.remote_icon_vmute_active),
        new IconEntry((byte)15, "back", R.drawable.remote_icon_back, R.drawable.remote_icon_back_active),
        new IconEntry((byte)16, "backspace", R.drawable.remote_icon_backspace, R.drawable.remote_icon_backspace_active),
        new IconEntry((byte)17, "fullscreen", R.drawable.remote_icon_fullscreen, R.drawable.remote_icon_fullscreen_active),
        new IconEntry((byte)18, "home", R.drawable.remote_icon_home, R.drawable.remote_icon_home_active),
        new IconEntry((byte)19, "camera", R.drawable.remote_icon_camera, R.drawable.remote_icon_camera_active),
        new IconEntry((byte)20, "list", R.drawable.remote_icon_list, R.drawable.remote_icon_list_active),
        new IconEntry((byte)21, "select", R.drawable.remote_icon_select, R.drawable.remote_icon_select_active),
        new IconEntry((byte)22, "arrow_up", R.drawable.remote_icon_arrow_up, R.drawable.remote_icon_arrow_up_active),
        new IconEntry((byte)23, "more", R.drawable.remote_icon_more, R.drawable.remote_icon_more_active),
        new IconEntry((byte)24, "refresh", R.drawable.remote_icon_refresh, R.drawable.remote_icon_refresh_active),
        new IconEntry((byte)26, "file", R.drawable.remote_icon_file, R.drawable.remote_icon_file_active),
        new IconEntry((byte)27, "folder", R.drawable.remote_icon_folder, R.drawable.remote_icon_folder_active),
        new IconEntry((byte)28, "computer", R.drawable.remote_icon_computer, R.drawable.remote_icon_computer_active),
        new IconEntry((byte)29, "favorite", R.drawable.remote_icon_favorite, R.drawable.remote_icon_favorite_active),


        new IconEntry((byte)30, "play_pause", R.drawable.remote_icon_play_pause, R.drawable.remote_icon_play_pause_active),
        new IconEntry((byte)31, "rotate_left", R.drawable.remote_icon_rotate_left, R.drawable.remote_icon_rotate_left_active),
        new IconEntry((byte)32, "rotate_right", R.drawable.remote_icon_rotate_right, R.drawable.remote_icon_rotate_right_active),
        new IconEntry((byte)33, "zoom_in", R.drawable.remote_icon_zoom_in, R.drawable.remote_icon_zoom_in_active),
        new IconEntry((byte)34, "zoom_out", R.drawable.remote_icon_zoom_out, R.drawable.remote_icon_zoom_out_active),
        new IconEntry((byte)35, "folder_open", R.drawable.remote_icon_folder_open, R.drawable.remote_icon_folder_open_active),
        new IconEntry((byte)36, "doc_close", R.drawable.remote_icon_doc_close, R.drawable.remote_icon_doc_close_active),
        new IconEntry((byte)37, "doc_left", R.drawable.remote_icon_doc_left, R.drawable.remote_icon_doc_left_active),
        new IconEntry((byte)38, "doc_right", R.drawable.remote_icon_doc_right, R.drawable.remote_icon_doc_right_active),
        new IconEntry((byte)39, "zoom_normal", R.drawable.remote_icon_zoom_normal, R.drawable.remote_icon_zoom_normal_active),
        new IconEntry((byte)40, "window", R.drawable.remote_icon_window, R.drawable.remote_icon_window_active),
        new IconEntry((byte)41, "doc_new", R.drawable.remote_icon_doc_new, R.drawable.remote_icon_doc_new_active),
        new IconEntry((byte)42, "doc_switch", R.drawable.remote_icon_doc_switch, R.drawable.remote_icon_doc_switch_active),
        new IconEntry((byte)43, "search", R.drawable.remote_icon_search, R.drawable.remote_icon_search_active),
        new IconEntry((byte)44, "web", R.drawable.remote_icon_web, R.drawable.remote_icon_web_active),
        new IconEntry((byte)45, "windows", R.drawable.remote_icon_windows, R.drawable.remote_icon_windows_active),
        new IconEntry((byte)46, "thumbs_up", R.drawable.remote_icon_thumbs_up, R.drawable.remote_icon_thumbs_up_active),
        new IconEntry((byte)47, "thumbs_down", R.drawable.remote_icon_thumbs_down, R.drawable.remote_icon_thumbs_down_active),
        new IconEntry((byte)48, "power", R.drawable.remote_icon_power, R.drawable.remote_icon_power_active),
        new IconEntry((byte)49, "on", R.drawable.remote_icon_on, R.drawable.remote_icon_on_active),
        new IconEntry((byte)50, "off", R.drawable.remote_icon_off, R.drawable.remote_icon_off_active),
        new IconEntry((byte)51, "mic", R.drawable.remote_icon_mic, R.drawable.remote_icon_mic_active),
        new IconEntry((byte)52, "config", R.drawable.remote_icon_config, R.drawable.remote_icon_config_active),
        new IconEntry((byte)53, "unlock", R.drawable.remote_icon_unlock, R.drawable.remote_icon_unlock_active),
        new IconEntry((byte)54, "eject", R.drawable.remote_icon_eject, R.drawable.remote_icon_eject_active),
        new IconEntry((byte)55, "lock", R.drawable.remote_icon_lock, R.drawable.remote_icon_lock_active),
        new IconEntry((byte)56, "flash", R.drawable.remote_icon_flash, R.drawable.remote_icon_flash_active),
        new IconEntry((byte)57, "sd", R.drawable.remote_icon_sd, R.drawable.remote_icon_sd_active),
        new IconEntry((byte)58, "hd", R.drawable.remote_icon_hd, R.drawable.remote_icon_hd_active),
        new IconEntry((byte)59, "arrow_down", R.drawable.remote_icon_arrow_down, R.drawable.remote_icon_arrow_down_active),
        new IconEntry((byte)60, "arrow_left", R.drawable.remote_icon_arrow_left, R.drawable.remote_icon_arrow_left_active),
        new IconEntry((byte)61, "arrow_right", R.drawable.remote_icon_arrow_right, R.drawable.remote_icon_arrow_right_active),
        new IconEntry((byte)62, "repeat", R.drawable.remote_icon_repeat, R.drawable.remote_icon_repeat_active),
        new IconEntry((byte)63, "shuffle", R.drawable.remote_icon_shuffle, R.drawable.remote_icon_shuffle_active),

        new IconEntry((byte)25, "no_icon", R.drawable.remote_icon_no_icon, R.drawable.remote_icon_no_icon_active),
    };

    /**
     * Shows the glyph for code as text. The name is looked up as a string resource at run time,
     * and getIdentifier returns 0 when none exists, which triggers the fallback below. A null code
     * throws NullPointerException when unboxed.
     */
    public static void setIconText(Context context, TextView textView, Byte code) {
        String iconName = iconNameFor(code);
        int iconResId = context.getResources().getIdentifier(iconName, "string", context.getPackageName());
        if (iconResId == 0) {
            // fall back to the "fa_frown_o" string resource
            iconName = "fa_frown_o";
            iconResId = R.string.fa_frown_o;
        }
        // The prefix picks the font the glyph lives in. A name with neither prefix, such as
        // "misc_sd", leaves the view's current typeface in place.
        if (iconName.startsWith("fa_")) {
            textView.setTypeface(TypefaceCache.getFontAwesome(context));
        } else if (iconName.startsWith("im_")) {
            textView.setTypeface(TypefaceCache.getIcoMoon(context));
        }
        textView.setText(context.getResources().getString(iconResId));
        // getDimension already returns pixels, so the unit must be PX. A scaled unit would apply
        // display density a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.icon_glyph_size));
    }

    /**
     * Picks a power-of-two inSampleSize. It doubles only while both halved dimensions still exceed
     * maxSize, so downsampling never takes either side to maxSize or below. Example: 4000x3000
     * with maxSize 500 has halves 2000x1500; 1 and 2 pass, 4 stops (500 is not above 500), giving
     * a 1000x750 decode. Bounds that could not be read are not positive and give 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int maxSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (height > maxSize || width > maxSize) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / sampleSize > maxSize && halfWidth / sampleSize > maxSize) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Same rule with a separate limit per side. Example: 4000x3000 against 800x600 doubles to 4
     * and decodes to 1000x750.
     */
    private static int calculateSampleSizeBounded(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / sampleSize > maxHeight && halfWidth / sampleSize > maxWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static BitmapDrawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static BitmapDrawable decodeDrawable(Context context, byte[] data) {
        // BitmapFactory returns null for data it cannot decode, and that null is passed into the
        // drawable.
        return toDrawable(context, BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * Two passes. The first, with inJustDecodeBounds set, reads only the dimensions and allocates
     * no pixels. The flag must be cleared before the second call, or that call returns null
     * instead of a bitmap.
     */
    public static Bitmap decodeScaledBitmap(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateSampleSizeBounded(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static BitmapDrawable decodeCenteredDrawable(Context context, byte[] data, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateSampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), decodeByteArray);
        bitmapDrawable.setGravity(Gravity.CENTER);
        return bitmapDrawable;
    }

    /**
     * LayerDrawable draws the array in order, so the color fills the background and the bitmap is
     * drawn over it.
     */
    public static Drawable layerWithColor(int color, BitmapDrawable bitmapDrawable) {
        Drawable[] drawableArr = {new ColorDrawable(color), bitmapDrawable};
        return new LayerDrawable(drawableArr);
    }

    public static Drawable layerDrawables(GradientDrawable gradientDrawable, BitmapDrawable bitmapDrawable) {
        Drawable[] drawableArr = {gradientDrawable, bitmapDrawable};
        return new LayerDrawable(drawableArr);
    }

    public static BitmapDrawable getBitmapDrawable(Context context, int resId) {
        return (BitmapDrawable)getDrawableAs(context, resId, BitmapDrawable.class);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Class.cast throws ClassCastException when the resource does not inflate to cls, for example
     * a non-bitmap drawable requested through getBitmapDrawable.
     */
    public static Drawable getDrawableAs(Context context, int resId, Class cls) {
        return (Drawable)cls.cast(getDrawable(context, resId));
    }

    /**
     * Linear search. An unknown code returns the last entry, so the fallback must stay at the end
     * of ICONS.
     */
    public static IconEntry findIcon(Byte code) {
        for (IconEntry iconEntry : ICONS) {
            if (iconEntry.code == code.byteValue()) {
                return iconEntry;
            }
        }
        IconEntry[] iconEntryArr = ICONS;
        return iconEntryArr[iconEntryArr.length - 1];
    }

    public static BitmapDrawable getIconDrawable(Context context, Byte code, int gravity) {
        return getIconDrawableWithState(context, code, gravity, false);
    }

    /**
     * active selects the alternate resource. Any failure, such as a missing resource, a drawable
     * that is not a BitmapDrawable or a null code, is caught and gives null, so callers must
     * handle null.
     */
    public static BitmapDrawable getIconDrawableWithState(Context context, Byte code, int gravity, boolean active) {
        try {
            BitmapDrawable bitmapDrawable = getBitmapDrawable(context, active ? findIcon(code).activeIconRes : findIcon(code).iconRes);
            bitmapDrawable.setGravity(gravity);
            return bitmapDrawable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws a string resource into a bitmap sized to fit it. Width is the advance times 1.1 and
     * height the glyph bounds times 1.25, which leaves padding. A null typeface leaves the paint's
     * default font.
     */
    private static Bitmap renderIconBitmap(Context context, Typeface typeface, int textResId, int sizeResId, int color) {
        Paint paint = new Paint();
        paint.setTextSize(context.getResources().getDimensionPixelSize(sizeResId));
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        String string = context.getResources().getString(textResId);
        Rect rect = new Rect();
        paint.getTextBounds(string, 0, string.length(), rect);
        float measureText = paint.measureText(string) * 1.1f;
        float height = ((float)rect.height()) * 1.25f;
        float centerY = height / 2.0f;
        float descent = paint.descent();
        float ascent = paint.ascent();
        // Both sizes are truncated to int. A string with zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap createBitmap = Bitmap.createBitmap((int)measureText, (int)height, Bitmap.Config.ARGB_8888);
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the middle of the text sits at centerY. Example: ascent -40, descent 10 and
        // height 50 put the baseline at 25 + 15 = 40. With Align.CENTER, x is the horizontal
        // midpoint.
        new Canvas(createBitmap).drawText(string, measureText / 2.0f, centerY - ((descent + ascent) / 2.0f), paint);
        return createBitmap;
    }

    public static Bitmap renderIcon(Context context, Byte code) {
        // -1 is 0xFFFFFFFF as an ARGB color int, which is opaque white.
        return renderIconWithColor(context, code, -1);
    }

    public static Bitmap renderIconWithColor(Context context, Byte code, int color) {
        // Uses the same lookup and fallback as setIconText, and the two must stay in step. Names
        // with neither prefix render with a null typeface, which means the default font.
        String iconName = iconNameFor(code);
        int iconResId = context.getResources().getIdentifier(iconName, "string", context.getPackageName());
        if (iconResId == 0) {
            // fall back to the "fa_frown_o" string resource
            iconName = "fa_frown_o";
            iconResId = R.string.fa_frown_o;
        }
        return renderIconBitmap(context, iconName.startsWith("fa_") ? TypefaceCache.getFontAwesome(context) : iconName.startsWith("im_") ? TypefaceCache.getIcoMoon(context) : null, iconResId, R.dimen.icon_glyph_size, color);
    }

    public static Bitmap renderTextIcon(Context context, int textResId, int colorResId, boolean large) {
        // Always uses the FontAwesome typeface. colorResId is a color resource that is resolved
        // here to a color int. large selects the second size resource.
        return renderIconBitmap(context, TypefaceCache.getFontAwesome(context), textResId, large ? R.dimen.icon_glyph_size_large : R.dimen.icon_glyph_size, ContextCompat.getColor(context, colorResId));
    }

    public static BitmapDrawable decodeDrawableWithGravity(Context context, byte[] data, int gravity) {
        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), decodeByteArray);
        bitmapDrawable.setGravity(gravity);
        return bitmapDrawable;
    }

    /**
     * Returned names must match string resource names, or callers fall back to "fa_frown_o". Code
     * 25 and any unlisted code return that same name. Codes 11 and 49 share a glyph, as do 39 and
     * 43.
     */
    public static String iconNameFor(Byte code) {
        switch (code) {
            case 0:
                return "fa_chevron_left";
            case 1:
                return "fa_chevron_right";
            case 2:
                return "fa_chevron_up";
            case 3:
                return "fa_chevron_down";
            case 4:
                return "fa_play";
            case 5:
                return "fa_pause";
            case 6:
                return "fa_stop";
            case 7:
                return "fa_step_forward";
            case 8:
                return "fa_step_backward";
            case 9:
                return "fa_forward";
            case 10:
                return "fa_backward";
            case 11:
                return "fa_circle";
            case 12:
                return "fa_volume_up";
            case 13:
                return "fa_volume_down";
            case 14:
                return "fa_volume_off";
            case 15:
                return "fa_mail_reply";
            case 16:
                return "fa_eraser";
            case 17:
                return "fa_arrows_alt";
            case 18:
                return "fa_home";
            case 19:
                return "fa_camera";
            case 20:
                return "fa_list";
            case 21:
                return "fa_dot_circle_o";
            case 22:
                return "fa_arrow_up";
            case 23:
                return "fa_ellipsis_h";
            case 24:
                return "fa_refresh";
            case 26:
                return "fa_file_o";
            case 27:
                return "fa_folder_o";
            case 28:
                return "fa_laptop";
            case 29:
                return "fa_star";
            case 30:
                return "im_play_pause";
            case 31:
                return "fa_rotate_left";
            case 32:
                return "fa_rotate_right";
            case 33:
                return "fa_search_plus";
            case 34:
                return "fa_search_minus";
            case 35:
                return "fa_folder_open_o";
            case 36:
                return "fa_times";
            case 37:
                return "fa_caret_square_o_left";
            case 38:
                return "fa_caret_square_o_right";
            case 39:
                return "fa_search";
            case 40:
                return "fa_desktop";
            case 41:
                return "fa_plus";
            case 42:
                return "fa_exchange";
            case 43:
                return "fa_search";
            case 44:
                return "fa_globe";
            case 45:
                return "fa_windows";
            case 46:
                return "fa_thumbs_o_up";
            case 47:
                return "fa_thumbs_o_down";
            case 48:
                return "fa_power_off";
            case 49:
                return "fa_circle";
            case 50:
                return "fa_circle_thin";
            case 51:
                return "fa_microphone";
            case 52:
                return "fa_gear";
            case 53:
                return "fa_unlock_alt";
            case 54:
                return "fa_eject";
            case 55:
                return "fa_lock";
            case 56:
                return "fa_flash";
            case 57:
                return "misc_sd";
            case 58:
                return "misc_hd";
            case 59:
                return "fa_arrow_down";
            case 60:
                return "fa_arrow_left";
            case 61:
                return "fa_arrow_right";
            case 62:
                return "fa_retweet";
            case 63:
                return "fa_random";
        }
        return "fa_frown_o";
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

}
