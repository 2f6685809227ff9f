package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.util2.Prefs;

/**
 * Last positions and start positions are keyed by pointer id.
 */
public class MultiTouchListener extends BaseGestureListener {
    /**
     * Only the pointers at index 0 and 1 are measured. For example, (0,0) and (3,4) give 5.
     */
    private float getPointerDistance(MotionEvent me) {
        if (me.getPointerCount() < 2) {
            return 0.0f;
        }

        PointF v1 = new PointF();
        v1.pointX = me.getX(0);
        v1.pointY = me.getY(0);

        PointF v2 = new PointF();
        v2.pointX = me.getX(1);
        v2.pointY = me.getY(1);

        float difX = v1.pointX - v2.pointX;
        float difY = v1.pointY - v2.pointY;

        return (float)Math.sqrt(difX * difX + difY * difY);
    }

    /**
     * Returns a modified motion value based on the sensitivity setting.
     * @param distance - The original motion to be modified
     * @return the scaled motion
     */
    private int getScaledDistance(float distance) {
        // Levels 0 to 4 slow motion down and 6 to 10 speed it up. Level 5 and any other value keep
        // 1.0. For example, 10 px at level 7 gives 20.
        int sensitivity = Prefs.getMouseSensitivity(context);
        float multiplier = 1.0f;

        switch (sensitivity) {
            case 0:
                multiplier = 0.5f;
                break;
            case 1:
                multiplier = 0.6f;
                break;
            case 2:
                multiplier = 0.7f;
                break;
            case 3:
                multiplier = 0.8f;
                break;
            case 4:
                multiplier = 0.9f;
                break;
            case 6:
                multiplier = 1.5f;
                break;
            case 7:
                multiplier = 2.0f;
                break;
            case 8:
                multiplier = 2.5f;
                break;
            case 9:
                multiplier = 3.0f;
                break;
            case 10:
                multiplier = 3.5f;
                break;
        }

        // The cast truncates toward zero, so 1.8 at level 0 gives 0.9, which becomes 0.
        return (int)(distance * multiplier);
    }

    /**
     * Notifies the pointer count listener of the current pointer count when
     * more than one pointer is down, the pinch ratio was never measured or
     * stayed close to 1, and the gesture still counts as a tap.
     * @param currentDist ratio of the current to the initial pinch distance
     */
    private void dispatchScaleChange(float currentDist) {
        // currentDist is a ratio, not a distance. Initial 200 and current 210 give 1.05, which
        // passes; 230 gives 1.15, which does not.
        if (pointerCount > 1 &&
                ((currentDist == 0.0f) ||
                        ((double)currentDist > 0.9) && ((double)currentDist < 1.1))) {
                if (tapPossible && System.currentTimeMillis() - downTime <= BaseGestureListener.LONG_PRESS_TIMEOUT) {
                    // ignore if the screen was held down longer
                    // than the long press time out value
                    if (pointerCountListener != null) {
                        pointerCountListener.onPointerCountChange(pointerCount);
                    }
                }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        long currentTime = System.currentTimeMillis();
        int action = me.getAction();
        int pointerAction = action & MotionEvent.ACTION_MASK;
        // Index of the pointer that went down or up. It is 0 for ACTION_DOWN, ACTION_UP and
        // ACTION_MOVE.
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerId = me.getPointerId(pointerIndex);
        PointF p0 = new PointF();
        p0.pointX = me.getX(pointerIndex);
        p0.pointY = me.getY(pointerIndex);

        switch (pointerAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                downTime = System.currentTimeMillis();
                tapPossible = true;
                startPositions.put(pointerId, p0);
                // An empty position map means a new gesture, so the count restarts at 1 instead of
                // carrying over.
                if (lastPositions.size() == 0) {
                    pointerCount = 1;
                } else {
                    pointerCount++;
                }

                // The reference distance is taken only when the second pointer lands. A third
                // pointer does not reset it.
                if (pointerCount == 2) {
                    initialDistance = getPointerDistance(me);
                }

                lastPositions.put(pointerId,p0);
                if (pointerDownListener != null) {
                    pointerDownListener.onPointerDown(pointerId, (int)p0.pointX, (int)p0.pointY);
                }

                if (touchDownListener != null) {
                    touchDownListener.onTouchDown((int)p0.pointX, (int)p0.pointY);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (startPositions.containsKey(pointerId)) {
                    startPositions.remove(pointerId);
                }

                // A release of a pointer that was never tracked skips every listener and the tap
                // check.
                if (!lastPositions.containsKey(pointerId)) {
                    break;
                }

                // With two pointers down, one of them is being
                // released; pass on the ratio of the current to
                // the initial pinch distance.
                if (lastPositions.size() == 2 && initialDistance != 0.0f) {
                    dispatchScaleChange(currentDistance / initialDistance);
                }

                if (tapUpListener != null) {
                    tapUpListener.onTapUp((int)p0.pointX, (int)p0.pointY);
                }

                if (pointerUpListener != null) {
                    pointerUpListener.onPointerUp(pointerId, (int)p0.pointX, (int)p0.pointY);
                }

                // if this was a touch cancel event, ignore
                // any tap process
                if (pointerAction != MotionEvent.ACTION_CANCEL && tapPossible &&
                        System.currentTimeMillis() - downTime <= BaseGestureListener.LONG_PRESS_TIMEOUT) {
                    view.performClick();
                    if (tapListener != null) {
                        tapListener.onTap((int)p0.pointX, (int)p0.pointY);
                    }
                }

                // Removed last so that the size check above still counts the pointer being
                // released.
                lastPositions.remove(pointerId);
                // A cancel ends every pointer, not only this one.
                if (pointerAction == MotionEvent.ACTION_CANCEL)
                    lastPositions.clear();

                break;

            case MotionEvent.ACTION_MOVE:
                boolean dispatch = currentTime - lastTouchTime > Prefs.getMouseDelay(context);
                // Test for tap slop
                for (int i=0; i<me.getPointerCount(); i++) {
                    pointerId = me.getPointerId(i);
                    // Each pointer gets its own object, since it is stored as that pointer's last
                    // position below.
                    p0 = new PointF();
                    p0.pointX = me.getX(i);
                    p0.pointY = me.getY(i);

                    // The break ends the whole loop, so pointers after an untracked one are not
                    // processed in this event.
                    if (!lastPositions.containsKey(pointerId) || !startPositions.containsKey(pointerId)) {
                        break;
                    }

                    if (pointerCount >= 2) {
                        currentDistance = getPointerDistance(me);
                    }

                    if (tapPossible) {
                        int dx = (int)(p0.pointX - ((PointF)startPositions.get(pointerId)).pointX);
                        int dy = (int)(p0.pointY - ((PointF)startPositions.get(pointerId)).pointY);
                        // Squared distances are compared, so no square root is needed. With slop
                        // 8, dx 5 and dy 7 give 74 > 64, which ends the tap.
                        int dist = (dx * dx) + (dy * dy);
                        if (dist > touchSlopSquared) {
                            tapPossible = false;
                            new StringBuilder().append("Tap Slop: ").append(Integer.toString(dist));
                        }
                    }

                    // Deltas keep adding up across events until the next dispatch, so movement
                    // during the delay is not lost.
                    totalDx += p0.pointX - ((PointF)lastPositions.get(pointerId)).pointX;
                    totalDy += p0.pointY - ((PointF)lastPositions.get(pointerId)).pointY;

                    // The elapsed time is measured from the previous dispatch. Until the delay has
                    // passed, nothing is sent and the totals keep growing.
                    if (dispatch) {
                        if (dragListener != null) {
                            dragListener.onDrag(pointerId, getScaledDistance(totalDx), getScaledDistance(totalDy));
                        }

                        if (moveListener != null) {
                            moveListener.onMove(pointerId, (int)p0.pointX, (int)p0.pointY);
                        }

                        totalDx = totalDy = 0;
                    }

                    lastPositions.put(pointerId, p0);
                }

                if (dispatch) {
                    lastTouchTime = currentTime;
                }
                break;
        }

        // Every event also reaches the detector, so double tap, fling and long press still fire.
        // The event is always consumed.
        detector.onTouchEvent(me);
        return true;
    }

    public MultiTouchListener(Context c, View v) {
        super(c, v);
    }

}
