package com.dorronex.v3.frontend.views.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Captures keyboard input without keeping it as text and forwards it to an InputListener. onKey
 * turns key-down events into text, named keys or chord commands, and passes multi-character events
 * through as text. The chording flag, set by setChording and cleared by resetChording, switches
 * between plain typing and chord mode. Releasing Back is intercepted before the IME and reported
 * as onClose.
 */
public class InputView extends EditText implements View.OnKeyListener, TextView.OnEditorActionListener {
	private Context context;
	private InputListener inputListener;
    /**
     * When true, letters are sent as keys and Enter ends the chord with sendChord. When false,
     * characters go out as text and Enter as "RETURN".
     */
    private boolean chording;
    // Multi-character key events carrying exactly this filler text are ignored
    String sentinel;
	
	public InputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context); 
	}

	public InputView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * All three constructors call this, so the listeners are wired however the view is created.
	 */
	private void initView(Context context) {
		this.context = context;
		this.setOnKeyListener(this);
		this.setOnEditorActionListener(this);

        // Builds a string of 1000 '\0' characters, which onKey compares against multi-character
        // payloads.
        sentinel = "";
        for (int i=0; i<1000; i++)
            sentinel += (char) 0;
	}
	
	public void setInputListener(InputListener listener) {
		this.inputListener = listener; 
	}

    public void setChording(boolean chording) {
        this.chording = chording;
    }

    public void resetChording() {
        setChording(false);
    }
	
	@Override
	public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
		return new InputConnectionImpl(this, this, false);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes every editor action, so the IME action button never triggers
		// default handling.
		return true;
	}
	
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean result = true;

        // Only the release of Back is consumed and reported through onClose. The press, and every
        // other key, go to the default EditText handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
            && (event.getAction() == KeyEvent.ACTION_UP)) {

            if (inputListener != null) {
                inputListener.onClose();
            }
        } else {
            result = super.onKeyPreIme(keyCode, event);
        }

        return result;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        Log.d("URInputView", "onKey: " + Integer.toString(keyCode) + " " + Integer.toString(action));

        // Multi-character events are forwarded only outside chord mode, and a null or sentinel
        // payload is dropped.
        if (!chording && action == KeyEvent.ACTION_MULTIPLE) {
            String characters = event.getCharacters();
            if (characters != null && !characters.equals(sentinel)) {
                inputListener.sendText(characters);
            }
        }
            if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    inputListener.sendKey("BACK");
                    break;
                case KeyEvent.KEYCODE_TAB:
                    inputListener.sendKey("TAB");
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    if (chording) inputListener.sendChord();
                    else inputListener.sendKey("RETURN");
                    break;
                default:
                    // getUnicodeChar returns 0 for keys with no printable character, which are
                    // then ignored. For example, in chord mode 'a' goes out as sendKey("a") while
                    // '!' is dropped; outside chord mode both go out through sendText.
                    char letter = (char) event.getUnicodeChar();
                    if (letter != '\0') {
                        if (chording) {
                            if (isAlphanumeric(letter))
                                inputListener.sendKey(letter + "");
                        } else
                            inputListener.sendText(letter + "");
                    }
                    break;
            }
        }


        // Returning false lets the event continue to default handling even after it was forwarded.
        return false;
    }

    /**
     * Checks ASCII ranges only, so 'é' or a full-width digit returns false.
     */
    private boolean isAlphanumeric(char letter) {
        if ((letter >= '0' && letter <= '9') ||
                (letter >= 'A' && letter <= 'Z') ||
                (letter >= 'a' && letter <= 'z'))
            return true;
        return false;
    }
}
