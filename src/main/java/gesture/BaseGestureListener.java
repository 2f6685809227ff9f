package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * This class wraps the default event dispatching facility supplied by
 * the OS.  Listeners can register with this class to receive
 * callbacks when a particular event has occurred during interaction with
 * the underlying view.
 */
public abstract class BaseGestureListener implements View.OnTouchListener {
    /**
     * Read once, when the class is loaded.
     */
    protected static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    protected Context context;
    protected ViewConfiguration viewConfiguration;
    protected View view;

    /**
     * With a scaled slop of 8 px this holds 64.
     */
    protected int touchSlopSquared;  // store square of tap slop

    /**
     * Per-gesture state that onTouch updates in the subclass.
     */
    protected int pointerCount = 0;
    protected float initialDistance = 0.0f;
    protected float currentDistance = 0.0f;
    protected long lastTouchTime = 0;
    protected float totalDx = 0, totalDy = 0;
    protected boolean tapPossible = false;
    protected long downTime = 0;
    
    /**
     * Raw maps of PointF. Lookups in onTouch need a cast.
     */
    protected Map lastPositions;
    protected Map startPositions;

    protected GestureDetector detector;  // used for double tap, fling and long press events

    protected GestureCallbacks gestureCallbacks;
    
    ////////////////////////////////////////////////////////////////
    // Callback interfaces - interested listeners will register
    // with this class to receive the events they are interested in
    ////////////////////////////////////////////////////////////////
    
    protected OnMoveListener moveListener;
    
    protected OnDragListener dragListener;
    
    protected OnPointerDownListener pointerDownListener;
    protected OnTouchDownListener touchDownListener;

    protected OnDoubleTapListener doubleTapListener;  // wraps double tap listener
    protected OnFlingListener flingListener;
    protected OnLongPressListener longPressListener;  // wraps OnLongPressListener
    
    protected OnPointerUpListener pointerUpListener;
    protected OnTapUpListener tapUpListener;

    protected OnPointerCountListener pointerCountListener;
    protected OnTapListener tapListener;
    ////////////////////////////////////////////////////////////////

    public BaseGestureListener(Context c, View v) {
        context = c;
        // Also used for performLongClick on long press.
        view = v;  // store reference to view for performClick

        // A single object handles both the gesture and the double tap callbacks, and it reads the
        // listener fields of this instance.
        gestureCallbacks = new GestureCallbacks();

        detector = new GestureDetector(c, gestureCallbacks);
        detector.setOnDoubleTapListener(gestureCallbacks);
        
        lastPositions = new HashMap();
        startPositions = new HashMap();

        viewConfiguration = ViewConfiguration.get(c);

        // Touch slop is in pixels for this display, so squaring it gives a pixel-squared
        // threshold.
        int touchSlop = viewConfiguration.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
    }
    
    public void setDoubleTapListener(OnDoubleTapListener listener) {
    	doubleTapListener = listener;
    }

    public void setTouchDownListener(OnTouchDownListener listener) {
    	touchDownListener = listener;
    }

    public void setFlingListener(OnFlingListener listener) { flingListener = listener; }
    
    public void setLongPressListener(OnLongPressListener listener) { longPressListener = listener; }
    
    public void setPointerCountListener(OnPointerCountListener listener) { pointerCountListener = listener; }
    
    public void setTapListener(OnTapListener listener) { tapListener = listener; }
    
    public void setMoveListener(OnMoveListener listener) { moveListener = listener; }
    
    public void setDragListener(OnDragListener listener) { dragListener = listener; }
    
    public void setPointerUpListener(OnPointerUpListener listener) { pointerUpListener = listener; }
    
    public void setPointerDownListener(OnPointerDownListener listener) { pointerDownListener = listener; }
    
    public void setTapUpListener(OnTapUpListener listener) { tapUpListener = listener; }

    /**
     * A mutable coordinate pair, distinct from android.graphics.PointF.
     */
    protected class PointF {
        public float pointX;
        public float pointY;
    }

    public interface OnTouchDownListener {
    	public void onTouchDown(int xPos, int yPos);
    }
    
    ////////////////////////////////////////////////////////////////
    // Callback interfaces
    ////////////////////////////////////////////////////////////////
    public interface OnTapUpListener {
    	/**
    	 * Notifies interested listeners when there is a pointer up event,
    	 * whether or not it completed a tap.
    	 * @param xPos
    	 * @param yPos
    	 */
    	public void onTapUp(int xPos, int yPos);
    }

    public interface OnTapListener {
        /**
         * Notifies interested listeners if the current gesture constitutes a tap
         * @param xPos
         * @param yPos
         */
        public void onTap(int xPos, int yPos);
    }
    
    public interface OnDragListener {
        public void onDrag(int pointerId, int dx, int dy);
    }
    
    public interface OnMoveListener {
    	public void onMove(int pointerID, int xPos, int yPos);
    }
    
    public interface OnDoubleTapListener {
    	/**
         * Notifies interested listeners of a double tap.
         * @param xPos
         * @param yPos
         */
    	public void onDoubleTap(int xPos, int yPos);
    }
    
    public interface OnLongPressListener {
    	public void onLongPress(int xPos, int yPos);
    }
    
    public interface OnFlingListener {
    	/**
    	 * Notifies interested listeners when there is a standard OS fling event
    	 * @param angle
    	 * @param velX
    	 * @param velY
    	 */
    	public void onFling(float angle, float velX, float velY);
    }
    
    public interface OnPointerUpListener {
        /**
         * Notifies interested listeners if a specific pointer in the current
         * gesture has been released
         * @param xPos
         * @param yPos
         */
        public void onPointerUp(int pointerId, int xPos, int yPos);
    }
    
    public interface OnPointerCountListener {
        /**
         * Callback to be notified when the number of pointers changes
         * @param pointerCount
         */
        public void onPointerCountChange(int pointerCount);
    }
    
    public interface OnPointerDownListener {
    	public void onPointerDown(int pointerId, int xPos, int yPos);
    }
    ////////////////////////////////////////////////////////////////
    
    protected class GestureCallbacks implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    
        /*
         * Implement GestureDetector.OnGestureListener
         */

        @Override
        public void onLongPress(MotionEvent me) {
            PointF p0 = new PointF();
            p0.pointX = me.getX();
            p0.pointY = me.getY();

            // The view's own long click runs before the registered listener.
            view.performLongClick();
            if (longPressListener != null) {
            	longPressListener.onLongPress((int)p0.pointX, (int)p0.pointY);
            }
        }

        @Override
        public boolean onFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY) {
        	if (flingListener != null) {
                // the angle is always passed as 0
                flingListener.onFling(0.0f, velocityX, velocityY);
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent me) {
            return;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent me) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent me) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent me, MotionEvent me2, float dx, float dy) {
            return true;
        }
        
        /*
         * Implement GestureDetector.OnDoubleTapListener
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent me) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent me) {
            PointF p0 = new PointF();
            p0.pointX = me.getX();
            p0.pointY = me.getY();
            
            if (doubleTapListener != null) {
            	doubleTapListener.onDoubleTap((int)p0.pointX, (int)p0.pointY);
            }
            
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent me) {
            return false;
        }
    }
}
