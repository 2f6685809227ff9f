package gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Finds swipes of two or more fingers in a stream of touch events. A swipe up reports type 1
 * (keyboard), a swipe down type 2 (mouse), each with the number of fingers used. A multi-finger
 * touch that ends without such a swipe is reported as dismissed. Single-finger touches are left
 * alone, so taps and scrolls of the controls underneath keep working.
 */
public class GestureHandler
{
	public interface Listener
	{
		void onGesture(int type, int fingerCount);

		void onDismiss();
	}

	/** Multi-finger swipes are reported; any other mode reports nothing. */
	public static final int MODE_SWIPE = 0;

	public static final int GESTURE_KEYBOARD = 1;
	public static final int GESTURE_MOUSE = 2;

	/** A swipe must travel this far (in dp) along its axis... */
	private static final float MIN_DISTANCE_DP = 80;
	/** ...and at least this many times as far as across it. */
	private static final float AXIS_RATIO = 2;

	private final Listener listener;
	private final float minDistance;
	private int mode = MODE_SWIPE;

	private int fingers;
	private float startX, startY, lastX, lastY;

	public GestureHandler(Context context, Listener listener)
	{
		this.listener = listener;
		this.minDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
		fingers = 0;
	}

	public void handleEvent(MotionEvent event)
	{
		if (mode != MODE_SWIPE)
			return;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				fingers = 1;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// The swipe is measured from the moment the last finger comes down.
				fingers = Math.max(fingers, event.getPointerCount());
				startX = lastX = centerX(event);
				startY = lastY = centerY(event);
				break;

			case MotionEvent.ACTION_MOVE:
				if (fingers > 1 && event.getPointerCount() == fingers)
				{
					lastX = centerX(event);
					lastY = centerY(event);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (fingers > 1)
					finish();
				fingers = 0;
				break;

			case MotionEvent.ACTION_CANCEL:
				if (fingers > 1)
					listener.onDismiss();
				fingers = 0;
				break;
		}
	}

	private void finish()
	{
		float dx = lastX - startX;
		float dy = lastY - startY;

		if (Math.abs(dy) >= minDistance && Math.abs(dy) >= AXIS_RATIO * Math.abs(dx))
			listener.onGesture(dy < 0 ? GESTURE_KEYBOARD : GESTURE_MOUSE, fingers);
		else
			listener.onDismiss();
	}

	private static float centerX(MotionEvent event)
	{
		float sum = 0;
		for (int i = 0; i < event.getPointerCount(); i++)
			sum += event.getX(i);
		return sum / event.getPointerCount();
	}

	private static float centerY(MotionEvent event)
	{
		float sum = 0;
		for (int i = 0; i < event.getPointerCount(); i++)
			sum += event.getY(i);
		return sum / event.getPointerCount();
	}
}
