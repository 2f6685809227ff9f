/*
 * Full-screen touchpad: one finger moves the pointer, two fingers scroll, a multi-finger tap with
 * little movement right-clicks, and a long press starts a drag that ends on a tap or the final
 * lift. onTouchEvent keeps its own finger counters and per-event deltas, then hands every event to
 * a GestureDetector whose callbacks on this class produce clicks, double clicks and the drag
 * start. Pointer movement is batched so it is sent only after more than the configured interval
 * has passed, and scroll travel is collected until it exceeds 10 pixels.
 */
package com.Calsanex.Remote2.Activities.Mouse;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.ConnectionStatus;
import com.Calsanex.Remote2.StringIds;

public class MultiTouchMouseActivity extends MouseActivity implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {

	GestureDetector gestureDetector;

	boolean dragging = false;

	float lastEventX = 0;
	float lastEventY = 0;

	/**
	 * activePointers counts fingers currently down; touchCount counts fingers put down since the
	 * first one and keeps that peak after lifts, resetting to 1 only when a finger lands with none
	 * down.
	 */
	int activePointers = 0;
	int touchCount = 0;

	/**
	 * Milliseconds of the last move sent; starting at 0 lets the first move go out at once.
	 */
	double lastMoveTime = 0;

	float pendingDx = 0;
	float pendingDy = 0;

	float pendingScrollY = 0;
	float pendingScrollX = 0;

	private float downX;
	private float downY;
	/**
	 * Squared so the tap test can compare squared distances without a square root.
	 */
	private int touchSlopSquared;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		gestureDetector = new GestureDetector(this, this);
		gestureDetector.setOnDoubleTapListener(this);

		showHint(getString(StringIds.multiTouchHint));

		int slop = ViewConfiguration.getTouchSlop();
		touchSlopSquared = slop * slop;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float dx = event.getX() - lastEventX;
		float dy = event.getY() - lastEventY;

		long currentTime = System.currentTimeMillis();

		switch (event.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			break;

		case MotionEvent.ACTION_CANCEL:
			activePointers = 0;
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_HOVER_MOVE:

			// Deltas pile up and are flushed once more than the move interval has passed: with 20
			// ms, moves 5 and 15 ms after a send only add up, and one at 25 ms sends their sum.
			if (touchCount == 1) {
				pendingDx = pendingDx + dx;
				pendingDy = pendingDy + dy;

				if (currentTime - this.lastMoveTime > AppSettings.getMoveInterval(this)) {

					this.lastMoveTime = currentTime;

					this.moveMouse(pendingDx, pendingDy);

					pendingDx = 0;
					pendingDy = 0;
				}
			} else if (touchCount == 2) {
				if (event.getPointerCount() >= 2) {
					float deltaX = Math.abs(event.getX(0) - event.getX(1));
					float deltaY = Math.abs(event.getY(0) - event.getY(1));

					// Fingers above each other scroll sideways, side by side they scroll up and down
					if (deltaY > deltaX) {
						// Changing axis discards the other axis's partial sum.
						pendingScrollY = 0;
						pendingScrollX = pendingScrollX + dx;

						// Only the sign is sent, so each crossing of 10 pixels is one step however
						// far past it the fingers went: a sum of 14 sends 1, or -1 when inverted.
						if (Math.abs(pendingScrollX) > 10) {
							if (AppSettings.isScrollInverted(this)) {
								pendingScrollX = pendingScrollX * -1;
							}

							this.scrollHorizontal((int) Math.signum(pendingScrollX));

							pendingScrollX = 0;
						}
					} else {
						pendingScrollX = 0;
						pendingScrollY = pendingScrollY + dy;

						if (Math.abs(pendingScrollY) > 10) {
							if (AppSettings.isScrollInverted(this)) {
								pendingScrollY = pendingScrollY * -1;
							}

							// The step is negated: fingers moving down 12 pixels send -1 unless
							// scrolling is inverted.
							this.scrollVertical(-(int) Math.signum(pendingScrollY));

							pendingScrollY = 0;
						}
					}
				} else {
					ConnectionStatus.show(this, "Invalid multi-touch event.");
				}
			}

			break;

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case 261:
		case 517:
			// Position of the latest finger to land, compared with the lift position in the tap
			// test.
			this.downX = event.getX();
			this.downY = event.getY();
			if (activePointers == 0) {
				touchCount = 1;
			} else {
				touchCount++;
			}
			activePointers++;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case 262:
		case 518:
			// A multi-finger tap without movement counts as a right click
			if (touchCount > 1 && activePointers == touchCount) {
				int deltaX = (int) (event.getX() - this.downX);
				int deltaY = (int) (event.getY() - this.downY);

				if (deltaX * deltaX + deltaY * deltaY < touchSlopSquared) {
					this.rightClick();
				}
			}

			// The detector sends no single tap up after a long press, so a drag ends here.
			if (event.getAction() == MotionEvent.ACTION_UP && this.dragging) {
				this.endDrag();
				this.dragging = false;
			}

			activePointers--;
			break;
		}

		lastEventX = event.getX();
		lastEventY = event.getY();

		// The detector sees each event after the counters change, so its callbacks read the
		// current touchCount.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {

		if (this.dragging) {
			this.endDrag();
			this.dragging = false;
		}

		// Only one-finger taps click here; with double tap enabled the click waits for
		// onSingleTapConfirmed.
		if (touchCount == 1) {
			if (!AppSettings.isDoubleTapEnabled(this)) {
				this.leftClick();
			}
		}

		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {

		if (AppSettings.isDoubleTapEnabled(this) && touchCount == 1) {
			this.leftClick();
		}

		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {

		// With double tap disabled the second tap of a pair is just another click, the first
		// having clicked in onSingleTapUp.
		if (AppSettings.isDoubleTapEnabled(this)) {
			this.doubleClick();
		} else {
			this.leftClick();
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		// Drag mode ends in onSingleTapUp or on ACTION_UP in onTouchEvent.
		this.dragging = true;
		this.startDrag();
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

}
