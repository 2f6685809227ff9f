/*
 * Callbacks for step changes and for key, back-press and generic motion input. Every method except
 * onStepChanged returns a boolean.
 */
package app.ui.welcome;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public interface WelcomeInputListener
{
	void onStepChanged(int step);
	boolean onKeyDown(View view, KeyEvent keyEvent);
	boolean onKeyLongPress(View view, KeyEvent keyEvent);
	boolean onKeyUp(View view, KeyEvent keyEvent);
	boolean onBackPressed();
    boolean onGenericMotion(MotionEvent event);
}
