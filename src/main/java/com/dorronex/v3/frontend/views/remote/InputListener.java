package com.dorronex.v3.frontend.views.remote;

/**
 * Receives what InputView captures from the soft keyboard.
 */
public interface InputListener {

	/**
	 * Back was released while the keyboard was up.
	 */
	void onClose();

	void sendText(String text);

	/**
	 * A named key such as "BACK", "TAB" or "RETURN", or a single letter or digit while chording.
	 */
	void sendKey(String key);

	/**
	 * Enter was pressed while chording: the keys collected so far form one stroke.
	 */
	void sendChord();
}
