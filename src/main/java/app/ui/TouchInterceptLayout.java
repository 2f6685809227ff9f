/*
 * LinearLayout that passes each intercepted touch event to an optional listener without taking it:
 * onInterceptTouchEvent always returns false, so the event still reaches the children.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchInterceptLayout extends LinearLayout {

    public interface TouchProxyListener {
        void onTouch(MotionEvent event);
    }

    /**
     * Null until set; while null, events pass without any callback.
     */
    private TouchProxyListener listener;

    public TouchInterceptLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener != null) {
            listener.onTouch(ev);
        }
        return false;
    }

    public void setTouchProxyListener(TouchProxyListener listener) {
        this.listener = listener;
    }
}
