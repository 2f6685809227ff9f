package com.dorronex.v3.frontend.views.remote;

import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

/**
 * Turns everything the soft keyboard does into key events for InputView. The keyboard always sees
 * the NUL sentinel before the cursor, so backspace has something to delete and arrives as
 * deleteSurroundingText; each deleted character becomes a DEL key press. Committed text becomes
 * key presses (one character) or one multi-character event.
 */
public class InputConnectionImpl extends BaseInputConnection {

	private final InputView source;
	private Editable editable;
	private CharSequence composing = "";

	/**
	 * @param target the view the key events are sent to
	 * @param source the view whose sentinel fills the editable
	 */
	public InputConnectionImpl(InputView target, InputView source, boolean fullEditor) {
		super(target, fullEditor);
		this.source = source;
	}

	@Override
	public Editable getEditable() {
		if (editable == null) {
			editable = Editable.Factory.getInstance().newEditable(source.sentinel);
			Selection.setSelection(editable, editable.length());
		}
		return editable;
	}

	/**
	 * Puts the sentinel back with the cursor after it.
	 */
	private void resetEditable() {
		Editable e = getEditable();
		e.replace(0, e.length(), source.sentinel);
		Selection.setSelection(e, e.length());
	}

	private void sendText(CharSequence text) {
		if (text.length() == 0)
			return;

		if (text.length() == 1) {
			KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
			KeyEvent[] events = map.getEvents(new char[] { text.charAt(0) });
			if (events != null) {
				for (KeyEvent event : events)
					sendKeyEvent(event);
				return;
			}
		}

		sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text.toString(), KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
	}

	private void sendKey(int keyCode) {
		sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		composing = "";
		sendText(text);
		resetEditable();
		return true;
	}

	/**
	 * Text still being composed is held back until the keyboard commits or finishes it.
	 */
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		composing = text;
		return true;
	}

	@Override
	public boolean finishComposingText() {
		sendText(composing);
		composing = "";
		resetEditable();
		return true;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		for (int i = 0; i < beforeLength; i++)
			sendKey(KeyEvent.KEYCODE_DEL);
		resetEditable();
		return true;
	}
}
