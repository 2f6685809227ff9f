/*
 * Touchpad screen built inside the parent's custom area: a pad for pointer movement, taps and
 * drag, two strips that scroll horizontally and vertically, and separate left and right click
 * buttons. One onTouch listener serves all three touch views: it computes the delta from the
 * previous event, dispatches to the handler for that view, then stores the event position. Pad
 * movement is batched per move interval and each strip sends one scroll step per 10 pixels of
 * accumulated travel. The theme mode decides which scroll bar drawable a strip shows at rest and
 * which while pressed.
 */
package com.Calsanex.Remote2.Activities.Mouse;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.DrawableRes;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.ui.ThemeManager;
import com.Calsanex.Remote2.ui.ThemeMode;
import com.Calsanex.Remote2.util.SoundHelper;

public class SingleTouchMouseActivity extends MouseActivity
		implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnClickListener,
		View.OnTouchListener {

	LinearLayout touchPad;
	LinearLayout leftButtonArea;
	LinearLayout rightButtonArea;
	ImageView leftButtonImage;
	ImageView rightButtonImage;
	Button leftClickButton;
	Button rightClickButton;
	GestureDetector gestureDetector;
	boolean dragging = false;

	/**
	 * Position of the previous event from any of the touch views, overwritten by onTouch after
	 * each dispatch.
	 */
	float lastEventX = 0;
	float lastEventY = 0;

	double lastMoveTime = 0;

	float padDx = 0;
	float padDy = 0;

	/**
	 * Delta of the current event, set in onTouch before any handler reads it.
	 */
	float deltaX = 0;
	float deltaY = 0;

	/**
	 * Accumulated travel on each strip, reset to 0 after every step sent.
	 */
	float leftScroll = 0;
	float rightScroll = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The default area is hidden and this layout is inflated into the custom area, so the
		// views looked up below come from it.
		findViewById(IdRes.defaultArea).setVisibility(View.GONE);
		findViewById(IdRes.customArea).setVisibility(View.VISIBLE);

		LinearLayout base = (LinearLayout) findViewById(IdRes.customArea);

		getLayoutInflater().inflate(LayoutIds.singleTouchMouse, base);

		ThemeManager.applyTheme(this);

		leftClickButton = (Button) findViewById(IdRes.leftClickButton);
		leftClickButton.setOnClickListener(this);

		rightClickButton = (Button) findViewById(IdRes.rightClickButton);
		rightClickButton.setOnClickListener(this);

		touchPad = (LinearLayout) findViewById(IdRes.touchPad);
		touchPad.setOnTouchListener(this);
		touchPad.setOnClickListener(this);

		leftButtonArea = (LinearLayout) findViewById(IdRes.horizontalScrollArea);
		leftButtonArea.setOnTouchListener(this);
		leftButtonImage = (ImageView) findViewById(IdRes.horizontalScrollImage);
		// Strips start with the normal background and the handlers swap it while pressed.
		leftButtonImage.setBackgroundResource(this.getNormalBackground());

		rightButtonArea = (LinearLayout) findViewById(IdRes.verticalScrollArea);
		rightButtonArea.setOnTouchListener(this);
		rightButtonImage = (ImageView) findViewById(IdRes.verticalScrollImage);
		rightButtonImage.setBackgroundResource(this.getNormalBackground());

		// Only handleTouchPad feeds this detector, so touches on the strips never turn into clicks
		// or drags.
		gestureDetector = new GestureDetector(this);
		gestureDetector.setOnDoubleTapListener(this);

	}

	@Override
	public void onClick(View v) {

		// Buttons are matched by identity; any other view goes to the parent's routing.
		if (v == leftClickButton) {
			SoundHelper.playClick(this);
			leftClick();
		} else if (v == rightClickButton) {
			SoundHelper.playClick(this);
			rightClick();
		} else { // Calls methods from the parent
			super.onClick(v);
		}

	}

	private int getNormalBackground() {
		if (ThemeManager.getThemeMode(this) == ThemeMode.LIGHT) {
			return DrawableRes.scrollBarLight;
		} else {
			return DrawableRes.scrollBarDark;
		}
	}

	/**
	 * The reverse of getNormalBackground, so a pressed strip shows the other theme's bar.
	 */
	private int getPressedBackground() {
		if (ThemeManager.getThemeMode(this) == ThemeMode.LIGHT) {
			return DrawableRes.scrollBarDark;
		} else {
			return DrawableRes.scrollBarLight;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		deltaX = event.getX() - lastEventX;
		deltaY = event.getY() - lastEventY;

		boolean handled = false;

		// A view other than the three registered ones is reported unhandled.
		if (v == touchPad) {

			handled = handleTouchPad(event);

		} else if (v == leftButtonArea) {

			handled = handleLeftButton(event);

		} else if (v == rightButtonArea) {

			handled = handleRightButton(event);

		}

		lastEventX = event.getX();
		lastEventY = event.getY();

		return handled;
	}

	private boolean handleTouchPad(MotionEvent event) {

		long currentTime = System.currentTimeMillis();

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:

			padDx = padDx + deltaX;
			padDy = padDy + deltaY;

			// Collect movement and send it at most once per interval
			if (currentTime - this.lastMoveTime > AppSettings.getMoveInterval(this)) {

				this.lastMoveTime = currentTime;

				this.moveMouse(padDx, padDy);

				padDx = 0;
				padDy = 0;
			}
			break;

		case MotionEvent.ACTION_UP:
			// The detector sends no single tap up after a long press, so a drag ends here.
			if (this.dragging) {
				this.endDrag();
				this.dragging = false;
			}
			break;

		}

		// Every pad event, moves included, also goes to the gesture detector for taps, double taps
		// and long press.
		return this.gestureDetector.onTouchEvent(event);
	}

	private boolean handleLeftButton(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.leftButtonImage.setBackgroundResource(this.getPressedBackground());
			break;
		case MotionEvent.ACTION_UP:
			this.leftButtonImage.setBackgroundResource(this.getNormalBackground());
			break;
		case MotionEvent.ACTION_MOVE:

			// This strip reacts only to horizontal travel; its vertical movement is ignored.
			leftScroll = leftScroll + deltaX;

			// Moves of 6 and 7 pixels sum to 13 and send one step of 1, then the sum restarts at
			// 0.
			if (Math.abs(leftScroll) > 10) {
				if (AppSettings.isScrollInverted(this)) {
					leftScroll = leftScroll * -1;
				}

				this.scrollHorizontal((int) Math.signum(leftScroll));

				leftScroll = 0;
			}

			break;
		}

		// Returning true for every action keeps the strip receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	private boolean handleRightButton(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.rightButtonImage.setBackgroundResource(this.getPressedBackground());
			break;
		case MotionEvent.ACTION_UP:
			this.rightButtonImage.setBackgroundResource(this.getNormalBackground());
			break;
		case MotionEvent.ACTION_MOVE:

			rightScroll = rightScroll + deltaY;

			if (Math.abs(rightScroll) > 10) {
				if (AppSettings.isScrollInverted(this)) {
					rightScroll = rightScroll * -1;
				}

				// The step is negated: moving down 11 pixels sends -1, or 1 when scrolling is
				// inverted.
				this.scrollVertical(-(int) Math.signum(rightScroll));

				rightScroll = 0;
			}

			break;
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {

		if (this.dragging) {
			this.endDrag();
			this.dragging = false;
		}

		// No finger count check is needed here, since only the pad feeds this detector.
		if (!AppSettings.isDoubleTapEnabled(this)) {
			this.leftClick();
		}

		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		if (AppSettings.isDoubleTapEnabled(this)) {
			this.leftClick();
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {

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
		this.dragging = true;
		this.startDrag();
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		return;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

}
