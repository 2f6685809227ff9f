/*
 * Base mouse screen that routes its action button and the menu key, adds an options menu, and
 * turns generic motion events (hover and scroll wheel) into pointer moves and scroll steps. Hover
 * movement is measured against the previous generic event, whose position lastX and lastY hold and
 * which is stored after every event whatever its action. The touch subclasses reuse the inherited
 * moveMouse, scrollVertical, scrollHorizontal and click routing.
 */
package com.Calsanex.Remote2.Activities.Mouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.Calsanex.Remote2.Activities.Remotes.RemoteActivity;
import com.Calsanex.Remote2.DrawableRes;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.ui.IntentHandler;
import com.Calsanex.Remote2.compat.MotionEventHelper;
import com.Calsanex.Remote2.util.ActionHelper;
import com.Calsanex.Remote2.util.AppUtils;

public class MouseActivity extends RemoteActivity {

	/**
	 * Both start at 0, so the first hover delta is the pointer's full position: a first event at
	 * (120, 40) sends a move of (120, 40).
	 */
	float lastX = 0, lastY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned ahead of super.onCreate, so any use of remoteName during the parent's creation
		// already sees this value.
		remoteName = "Calsanex.Basic Input";

		super.onCreate(savedInstanceState);

		((ImageButton) findViewById(IdRes.mouseActionButton)).setImageResource(DrawableRes.mouseActionIcon);
	}

	@Override
	protected void initRemote() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(MenuIds.mouse, menu);

		return true;
	}

	// Clicks
	@Override
	public void onClick(View v) {

		if (v.getId() == IdRes.mouseActionButton) {
			// The action button does nothing until remote has been set.
			if (this.remote != null)
				ActionHelper.open(this, this.remote);
		} else {
			super.onClick(v);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// The menu key is consumed here and opens IntentHandler with false; every other key goes
		// to the parent.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			IntentHandler.open(this, false);

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	};

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {

		float dx = event.getX() - lastX;
		float dy = event.getY() - lastY;

		switch (event.getAction()) {
		case MotionEvent.ACTION_HOVER_MOVE:
			this.moveMouse(dx, dy);
			break;

		case MotionEvent.ACTION_SCROLL:
			// Without scroll axis support a scroll event is still consumed but has no effect.
			if (AppUtils.supportsScrollAxes() == true) {
				// Axis values are truncated to int, so a wheel value of 0.6 becomes 0 and sends
				// nothing.
				int dv = (int) MotionEventHelper.getAxisValue(event, MotionEvent.AXIS_VSCROLL);

				if (dv != 0) {
					this.scrollVertical(dv);
				}

				int dh = (int) MotionEventHelper.getAxisValue(event, MotionEvent.AXIS_HSCROLL);

				if (dh != 0) {
					this.scrollHorizontal(dh);
				}
			}

			break;

		}

		// Stored for every action, scroll included, so the next hover delta starts from this
		// event.
		lastX = event.getX();
		lastY = event.getY();

		// Every generic event is reported handled, even actions with no case above.
		return true;
	}

}
