/*
 * Turns touches on this layout into remote mouse commands, sent through the InputController given
 * to setSender. onTouchEvent first does its own pointer bookkeeping for one-finger moves,
 * two-finger scrolls, two-finger taps and releasing a drag. It then passes the event to a
 * ScaleGestureDetector and, when no pinch is in progress, to a GestureDetector whose callbacks
 * handle taps, double taps and long-press drags. The fields touchMode, pointerDownCount,
 * doubleTapped, longPressActive and zooming are shared by these paths, so the order they run in
 * matters. Separate scroll strips send scroll steps through an inner touch listener.
 */
package com.dorronex.v3.frontend.views.remote;

import com.dorronex.v3.R;

import app.uri.InputController;
import app.util2.Prefs;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ScaleGestureDetectorCompat;

public class RemoteMouseView extends LinearLayout implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    private Context context;
    private View layoutView;

	Handler handler;
	GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    /**
     * True from the sendMouseDown in onLongPress until the matching sendMouseUp, so the remote
     * button stays held while the finger drags.
     */
    boolean longPressActive = false;
    float lastX = 0, lastY = 0;
    float downX, downY;
    /**
     * Kept squared so the two-finger tap test can compare squared distances without taking a
     * square root.
     */
    int touchSlopSquared;
    int pointerDownCount = 0;
    /**
     * Set to 1 by the first finger down and raised by one for each extra pointer; it is not reset
     * when fingers lift, only at the next first-finger down.
     */
    int touchMode = 0;
    double lastSendTime = 0;
    float pendingMoveX = 0, pendingMoveY = 0;
    float scrollAccumY = 0, scrollAccumX = 0;
	/**
	 * Used as the minimum number of milliseconds between moveBy sends; motion in between is summed
	 * in pendingMoveX and pendingMoveY.
	 */
	int sensitivity;
	boolean dragOnLongPress = true;
    boolean doubleTapped = false;
	boolean naturalScroll;

	private InputController sender;

    public RemoteMouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    /**
     * Only this constructor can pick the gaming layout; the XML constructor always inflates the
     * standard one.
     */
    public RemoteMouseView(Context context, boolean gamingMouse) {
        super(context);
        init(context, null, gamingMouse);
    }

    private void setup(Context context, AttributeSet attrs) {
        init(context, attrs, false);
    }

    private void init(Context context, AttributeSet attrs, boolean gamingMouse) {
        this.context = context;
        if (gamingMouse) {
            layoutView = LayoutInflater.from(context).inflate(R.layout.adv_layout_remote_mouse_gaming, this, true);
        } else {
            layoutView = LayoutInflater.from(context).inflate(R.layout.adv_layout_remote_mouse, this, true);
        }

        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);

        scaleDetector = new ScaleGestureDetector(context, this);
        // With quick scale off, a double-tap-and-hold is not read as a zoom, so it is left to the
        // long-press drag logic.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);

        int touchSlop = ViewConfiguration.getTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;

        sensitivity = Prefs.getMouseDelay(context);
        naturalScroll = Prefs.isInvertScroll(context);

        dragOnLongPress = Prefs.isMouseDoubleDrag(context);

        TextView labelTextView = (TextView)layoutView.findViewById(R.id.desc_text_view);
        // The help text gains the gesture and pinch sentences only when those preferences are on.
        String txt = String.format("%s%s%s%s", context.getString(R.string.remote_mouse_desc),
                Prefs.isMouseMultitouch(context)? context.getString(R.string.remote_mouse_gestures_desc) : "",
                Prefs.isPinchZoomEnabled(context)? context.getString(R.string.remote_mouse_pinch_desc) : "",
                context.getString(R.string.remote_mouse_desc1));
        labelTextView.setText(txt);

        bindButtons();
        handler = new Handler();
    }

    private void bindButtons(){
        Button leftClickButton = (Button)findViewById(R.id.left_click_button);
        leftClickButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // InputController swaps the buttons itself when the preference is on.
                sender.sendClick();
            }
        });

        Button rightClickButton = (Button)findViewById(R.id.right_click_button);
        rightClickButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sender.sendSecondaryClick();
            }
        });

        View verticalScrollView = findViewById(R.id.vertical_scroll_view);
        verticalScrollView.setOnTouchListener(touchListener);
        View horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        horizontalScrollView.setOnTouchListener(touchListener);

        // With multitouch gestures on, two-finger scrolling replaces the scroll strips, so they
        // and their separator are hidden.
        int vis = Prefs.isMouseMultitouch(context) ? GONE : VISIBLE;
        findViewById(R.id.sep2).setVisibility(vis);
        findViewById(R.id.vertical_scroll_view).setVisibility(vis);
        findViewById(R.id.horizontal_scroll_view).setVisibility(vis);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        doubleTapped = true;
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // With dragOnLongPress on, a drag needs a double tap followed by a hold; with it off, any
        // one-finger long press starts one. A long press with more than one finger never drags.
        if((dragOnLongPress && !doubleTapped) || touchMode != 1)
            return;

        longPressActive = true;
        sender.sendMouseDown();
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap that ends a held drag releases the button instead of clicking.
        if(longPressActive) {
            sender.sendMouseUp();
            longPressActive = false;
        } else if (touchMode == 1) {
            sender.sendClick();
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    private double lastZoomTime = 0;
    private float lastSpan = 0;
    private boolean zooming = false;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        double nowTime = System.currentTimeMillis();
        float span = detector.getCurrentSpan();
        float scale = detector.getScaleFactor();
        // Converted to dp so the threshold is the same on every screen: at density 2, a 120 px
        // span change gives diff 60, which passes the 50 test.
        float diff = Math.abs(span - lastSpan) * (1f / getResources().getDisplayMetrics().density);

        // The first 50 dp change only arms zooming and sends nothing, so small finger wobble at
        // the start of a pinch does not zoom.
        if (!zooming) {
            if (diff > 50) {
                zooming = true;
                lastZoomTime = nowTime;
                lastSpan = span;
            }
        } else if (diff > 50) {
            // Sends one zoom step per 50 dp of span change: for example, the span grows from 520
            // to 630 px at density 2, diff is 55 and the scale factor is above 1, so zoomIn is
            // sent once.
            if (scale < 1d) {
                sender.zoomOut();
            } else if (scale > 1d) {
                sender.zoomIn();
            }
            lastZoomTime = nowTime;
            lastSpan = span;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastZoomTime = System.currentTimeMillis();
        lastSpan = detector.getCurrentSpan();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Clearing this lets two-finger scrolling in onTouchEvent resume.
        zooming = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setSender is called, touches are not consumed and no detector sees them.
        if(sender == null)
            return false;

        // Deltas are taken from the previous event's first-pointer position, which is stored after
        // the switch.
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        long nowTime = System.currentTimeMillis();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // pointer down for the second and third pointer
            case 0x0105:
            case 0x0205:
                // Records where the latest pointer went down, for the two-finger tap distance test
                // on lift.
                downX = event.getX();
                downY = event.getY();
                if (pointerDownCount == 0) {
                    touchMode = 1;
                } else {
                    touchMode++;
                }
                pointerDownCount++;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                if (touchMode == 1) {
                    pendingMoveX += dx;
                    pendingMoveY += dy;
                    // Throttles sends. Example: with sensitivity 20, after a send at time t, moves
                    // at t+8 and t+16 are only summed, and at t+24 all three deltas go out in one
                    // moveBy.
                    if (nowTime - lastSendTime >= sensitivity) {
                        lastSendTime = nowTime;
                        sender.moveBy(pendingMoveX, pendingMoveY);
                        pendingMoveX = 0;
                        pendingMoveY = 0;
                    }
                } else if (touchMode == 2 && event.getPointerCount() >= 2 && !zooming) {
                    float xDiff = Math.abs(event.getX(0) - event.getX(1));
                    float yDiff = Math.abs(event.getY(0) - event.getY(1));
                    // Fingers stacked more vertically than horizontally scroll horizontally, and
                    // side-by-side fingers scroll vertically; switching axis clears the other
                    // accumulator.
                    if (yDiff > xDiff) {
                        scrollAccumY = 0;
                        scrollAccumX += dx;
                        if (Math.abs(scrollAccumX) > 10) {
                            // Reads the invert preference on each step instead of the
                            // naturalScroll field, and sends one unit step each time more than 10
                            // px has built up.
                            if (Prefs.isInvertScroll(context)) scrollAccumX *= -1;
                            sender.sendHorizontalScroll((int) Math.signum(scrollAccumX));
                            scrollAccumX = 0;
                        }
                    } else {
                        scrollAccumX = 0;
                        scrollAccumY += dy;
                        if (Math.abs(scrollAccumY) > 10) {
                            if (Prefs.isInvertScroll(context)) scrollAccumY *= -1;
                            // Negated so that a downward finger move, with positive accumulated y,
                            // sends -1 unless inversion flips it.
                            sender.sendVerticalScroll(-(int) Math.signum(scrollAccumY));
                            scrollAccumY = 0;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            // pointer up for the second and third pointer
            case 0x0106:
            case 0x0206:
                // This switch runs before the GestureDetector sees the event. So a doubleTapped
                // flag set on the second tap's down is visible here on its lift, and a one-finger
                // lift with no drag held sends the click.
                if(!longPressActive && doubleTapped && touchMode == 1)
                    sender.sendClick();
                // Only the final finger lift releases a held drag; lifting an extra pointer keeps
                // the button down.
                if (longPressActive && event.getAction() == MotionEvent.ACTION_UP) {
                    sender.sendMouseUp();
                    longPressActive = false;
                }
                doubleTapped = false;
                // A two-finger tap: if the first pointer ends within the touch slop of where the
                // latest pointer went down, a secondary click is sent.
                if (touchMode > 1 && pointerDownCount == 2) {
                    int x = (int) (event.getX() - downX);
                    int y = (int) (event.getY() - downY);
                    if (x * x + y * y < touchSlopSquared) sender.sendSecondaryClick();
                }
                // The guard keeps the count from going below zero when an up arrives without a
                // counted down.
                if (pointerDownCount > 0) pointerDownCount--;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture forgets every pointer, so the next down starts again at
                // touchMode 1.
                pointerDownCount = 0;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                if (pointerDownCount > 0) pointerDownCount--;
                break;
        }

        lastX = event.getX();
        lastY = event.getY();

        // The gesture detector is skipped during a pinch, so two-finger zooming cannot also fire
        // taps or long presses.
        boolean eventConsumed = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            eventConsumed = gestureDetector.onTouchEvent(event);
        return eventConsumed;
    }

    public void setSender(InputController sender) {
        this.sender = sender;
    }

    /**
     * Handles the scroll strips with their own position and accumulator fields, separate from the
     * view's two-finger scroll state.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        // Updated on every event, including the down, so the first move measures from the touch
        // point.
        float lastX = 0, lastY = 0;
        float accumX = 0, accumY = 0;

        // Sends one horizontal step each time more than 10 px of horizontal motion has built up;
        // with naturalScroll the direction is flipped.
        private void scrollHorizontal(MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float xDiff = x - lastX;
                accumX += xDiff;
                if(Math.abs(accumX) > 10) {
                    if(naturalScroll)
                        accumX *= -1;
                    sender.sendHorizontalScroll((int)Math.signum(accumX));
                    accumX = 0;
                }
            }
        }

        private void scrollVertical(MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float y = event.getY();
                float yDiff = y - lastY;
                accumY += yDiff;
                if(Math.abs(accumY) > 10) {
                    if(naturalScroll)
                        accumY *= -1;
                    // Example: moves of 4 px each bring accumY to 4, 8 and then 12, which passes
                    // 10 and sends -1, or +1 with naturalScroll, before the sum restarts at zero.
                    sender.sendVerticalScroll(-(int)Math.signum(accumY));
                    accumY = 0;
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(sender == null)
                return false;

            boolean ret = false;
            // Any other view falls through, so its events are not consumed.
            switch (view.getId()) {
                case R.id.horizontal_scroll_view:
                    scrollHorizontal(event);
                    ret = true;
                    break;

                case R.id.vertical_scroll_view:
                    scrollVertical(event);
                    ret = true;
                    break;
            }
            lastX = event.getX();
            lastY = event.getY();
            return ret;
        }
    };
}
