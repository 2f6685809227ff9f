/*
 * Wraps an EditText in a LinearLayout whose own background shows as a thin colored border. Text
 * edits, editor actions and focus changes are forwarded to the control's scripts through the host.
 * The constructor picks black-on-white or white-on-black from the saved theme preference, attaches
 * the listeners and defaults to single-line input. bindControl later applies colors, multi-line
 * mode, hint, text and alignment. OnChange and OnDone receive the current text under the Text key.
 */
package app.control;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;
import app.util2.Prefs;

import com.dorronex.v3.backend.data.Control;

public class EditTextView extends LinearLayout implements ControlView, View.OnFocusChangeListener {

	EditText editText;

	Control control;
	ControlView parent;
	LayoutBuilder host;
	TabColors style, parentStyle;

	public EditTextView(LayoutBuilder host, Control control, ControlView parent) {
		super(host.getHost().getContext());

		this.host = host;
		this.control = control;
		this.parent = parent;

		editText = new EditText(host.getHost().getContext());

		// Any theme value other than "light", ignoring case, gets the dark colors.
		if(Prefs.getTheme(host.getHost().getContext()).equalsIgnoreCase("light")){
			editText.setTextColor(Color.BLACK);
			editText.setBackgroundColor(Color.WHITE);
		} else {
			editText.setTextColor(Color.WHITE);
			editText.setBackgroundColor(Color.BLACK);
		}


		editText.addTextChangedListener(textWatcher);
		
		editText.setOnEditorActionListener(editorActionListener);
		
		editText.setOnFocusChangeListener(this);

        editText.setFreezesText(true);

		// Input starts single-line with a Done key until bindControl sees MultiLine.
		setSingleLine(false);

		// The 3-pixel margins leave a strip of this layout's background, set to style.darkColor in
		// bindControl, visible around the field.
		ViewGroup.MarginLayoutParams linearParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
		linearParam.setMargins(3,3,3,3);

		addView(editText, linearParam);

	}

	// b is true for multi-line input
	private void setSingleLine(boolean b){
		editText.setSingleLine(!b);
		if(b){
			editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		} else {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	private TextWatcher textWatcher = new TextWatcher(){


		@Override
		public void afterTextChanged(Editable arg0) {
			
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			

		}


		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This runs on every edit, including the setText call in bindControl when Text is
			// given, so OnChange can fire during binding.
			if(control.OnChange != null)
				host.runAction(control.OnChange.put("Text", editText.getText().toString()));
		}
	};

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// These IME actions run OnDone but return false, so the editor's default handling of
			// the action still follows.
			if (actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_GO ||
					actionId == EditorInfo.IME_ACTION_SEARCH ||
					actionId == EditorInfo.IME_ACTION_SEND	 ||
					actionId == EditorInfo.IME_ACTION_NEXT  ||
					actionId == EditorInfo.IME_ACTION_PREVIOUS) {
				if (control.OnDone != null)
					host.runAction(control.OnDone.put("Text",
                            editText.getText().toString()));
			} else {
				// Enter arriving with an unlisted action id is consumed only when the field is not
				// multi-line and OnDone exists. Otherwise false leaves the key to default
				// handling.
				if(event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					if(!Boolean.TRUE.equals(control.MultiLine) && control.OnDone != null) {
						host.runAction(control.OnDone.put("Text",
                                editText.getText().toString()));
						return true;
					}
					else
						return false; 
				}
			}
			return false;
		}
	};

	@Override
	public TabColors getColors() {
		parentStyle = parent.getColors();
		style = host.controlColors(parentStyle, control);		
		return style;
	}

	@Override
	public void bindControl(Control control) {
		host.mergeTheme(this.control, control);

		getColors();

		setBackgroundColor(style.darkColor);

		// MultiLine true turns on multi-line input with no IME action. False goes back to
		// single-line with Done.
		if(control.MultiLine != null)
			setSingleLine(control.MultiLine);

        if(control.Hint != null)
            editText.setHint(control.Hint);

        if(control.Text != null)
            editText.setText(control.Text);

		if(control.TextAlign != null)
			editText.setGravity(AppUtil.textGravity(control.TextAlign));
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus){
		// Gaining focus runs OnDown and losing it runs OnUp, in the way a press and release do on
		// other controls.
		if(hasFocus)
			host.runAction(control.OnDown);
		else
			host.runAction(control.OnUp);
	}

}
