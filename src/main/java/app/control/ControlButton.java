/*
 * Turns a Control into a pressable button whose gestures run that control's actions through the
 * LayoutBuilder host. Touch events come from the gesture listener that the host supplies. Touching
 * down shows the pressed colour, runs OnDown and arms a hold timer. Lifting cancels the timer,
 * restores the idle colour and runs OnUp. A tap runs OnTap and a long press runs OnHold.
 * bindControl must run before any touch, because it fills currentStyle through getColors and the
 * touch handlers read that field.
 */
package app.control;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;
import app.util.IconUtils;
import gesture.BaseGestureListener;

import com.dorronex.v3.backend.data.Control;

public class ControlButton extends AppCompatButton implements ControlView, BaseGestureListener.OnTapUpListener, BaseGestureListener.OnTouchDownListener, BaseGestureListener.OnTapListener, BaseGestureListener.OnLongPressListener {

    /**
     * Created on the thread that builds the button and carries the hold repeats, which onTapUp
     * removes.
     */
    Handler handler;
    // Repeats the tap action while the button is held, unless a hold action is defined
    protected Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            if (control.OnHold == null) {
                host.runAction(control.OnTap);
            }
            // The runnable reschedules itself every 100 ms even when OnHold is set, so the loop
            // lasts until onTapUp removes it.
            handler.postDelayed(holdRunnable, 100);
        }
    };

    LayoutBuilder host;
    BaseGestureListener touchHandler;
    ControlView listener;

    Control control;

    TabColors defaultStyle;
    TabColors currentStyle;
    int backgroundColor;
    BitmapDrawable backgroundImage;

    public ControlButton(LayoutBuilder host, Control control, ControlView listener) {
        super(host.getHost().getContext());
        this.host = host;
        this.listener = listener;
        this.control = control;

        handler = new Handler();

        touchHandler = host.getViewInfo(this);

        touchHandler.setTapUpListener(this);
        touchHandler.setTapListener(this);
        touchHandler.setTouchDownListener(this);
        touchHandler.setLongPressListener(this);

        setAllCaps(false);

        setTextSize(16);
        setPadding(0, 0, 0, 0);

        setOnTouchListener(touchHandler);

        // An accessibility click goes straight to onTap, so it never triggers OnDown, OnUp or the
        // hold repeat; returning true reports the action as handled.
        ViewCompat.replaceAccessibilityAction(this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, "Tap", new AccessibilityViewCommand() {
            @Override
            public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
                onTap(0, 0);
                return true;
            }
        });
    }

    private void applyBackground() {
        // With an image, the current colour is layered with it, so the idle and pressed colours
        // still apply.
        if (backgroundImage == null)
            setBackgroundColor(backgroundColor);
        else {
            IconUtils.setBackgroundDrawable(this, IconUtils.layerWithColor(backgroundColor, backgroundImage));
        }
    }

    @Override
    public void onTapUp(int x, int y) {
        handler.removeCallbacks(holdRunnable);
        backgroundColor = currentStyle.darkColor;
        applyBackground();
        host.runAction(control.OnUp);
    }

    @Override
    public TabColors getColors() {
        // defaultStyle comes from the parent view and currentStyle is the host's per-control
        // version of it; onTap later hands defaultStyle back to the host.
        defaultStyle = listener.getColors();
        currentStyle = host.controlColors(defaultStyle, control);
        return currentStyle;
    }

    @Override
    public void bindControl(Control control) {
        this.host.mergeTheme(this.control, control);

        getColors();

        setTextColor(currentStyle.dividerColor);

        backgroundColor = currentStyle.darkColor;

        if (control.Text != null) {
            setText(control.Text);
            setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (control.TextAlign != null)
            setGravity(AppUtil.getGravity(control.TextAlign));

        // Order matters here: when an Icon is set, the drawable is cleared below and the icon is
        // drawn as text. An Image becomes the background only when no Icon is set.
        if (control.Icon != null)
            backgroundImage = IconUtils.getIconDrawable(host.getHost().getContext(), control.Icon, Gravity.CENTER);

        if (control.Image != null)
            backgroundImage = IconUtils.decodeDrawableWithGravity(getContext(), control.Image, Gravity.CENTER);

        if (control.Icon != null) {
            backgroundImage = null;
            IconUtils.setIconText(getContext(), this, control.Icon);
        }

        if (control.OnTap != null && control.OnTap.Name != null)
            setContentDescription(control.OnTap.Name);

        applyBackground();
    }

    @Override
    public void onTouchDown(int x, int y) {
        backgroundColor = currentStyle.textColor;
        applyBackground();
        host.runAction(control.OnDown);
        // Hold repeats start 1000 ms after touch down and then run every 100 ms.
        handler.postDelayed(holdRunnable, 1000);
    }

    @Override
    public void onTap(int x, int y) {
        // Vibration only happens when an OnTap action exists, but runAction is called either way.
        if(control.OnTap != null)
            AppUtil.vibrate(host.getHost().getContext());
        host.runAction(control.OnTap);
        host.applyControlColors(control, defaultStyle);
    }

    @Override
    public void onLongPress(int x, int y) {
        if(control.OnHold != null)
            AppUtil.vibrate(host.getHost().getContext());
        host.runAction(control.OnHold);
    }
}
