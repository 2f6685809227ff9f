package com.dorronex.v3.frontend.views.remote;

import com.dorronex.v3.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard panel: an InputView that takes the soft keyboard's input, a preview line of what
 * was typed, and a row of key buttons. Typed text and named keys go to the listener as they come.
 * A modifier button (Ctrl, Alt, Shift, Win) starts a key stroke: the keys typed or tapped after it
 * are collected, and Enter sends the modifiers and those keys as one stroke (Enter alone after
 * modifiers sends modifiers + RETURN). Each button carries its key name as its tag.
 */
public class RemoteInputView extends LinearLayout implements InputListener
{
	public interface Listener
	{
		void onClose();

		void onKeyPress(String key);

		void onStroke(ArrayList<String> keys);

		void onText(String text);
	}

	/** The preview keeps this many of the last typed characters. */
	private static final int PREVIEW_LENGTH = 60;

	private Listener listener;
	private final InputView input;
	private final TextView previewText;
	private final ToggleButton osKey;
	private final List<ToggleButton> modifiers = new ArrayList<ToggleButton>();
	private final ArrayList<String> strokeKeys = new ArrayList<String>();
	private final StringBuilder typed = new StringBuilder();
	private boolean pendingOpen;

	public RemoteInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.remote_input_panel, this, true);

		previewText = (TextView) findViewById(R.id.input_preview);
		osKey = (ToggleButton) findViewById(R.id.input_key_os);
		input = (InputView) findViewById(R.id.input_text);
		input.setInputListener(this);

		bindKeys((ViewGroup) findViewById(R.id.input_keys));
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Focuses the input and shows the soft keyboard. While the panel is still hidden (its show
	 * animation is running) this waits until it becomes visible.
	 */
	public void open()
	{
		if (getVisibility() == VISIBLE)
			showSoftInput();
		else
			pendingOpen = true;
	}

	/**
	 * Hides the soft keyboard; a stroke in progress is dropped.
	 */
	public void close()
	{
		pendingOpen = false;
		endStroke();
		input.clearFocus();

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Clears the preview and any stroke in progress.
	 */
	public void reset()
	{
		typed.setLength(0);
		endStroke();
	}

	public void setPreview(String preview)
	{
		typed.setLength(0);
		if (preview != null)
			typed.append(preview);
		updatePreview();
	}

	public String getPreview()
	{
		return typed.toString();
	}

	/**
	 * Only the preview is saved with the state, so a stroke in progress ends here.
	 */
	public void onStateSaved()
	{
		endStroke();
	}

	/**
	 * The system key is labelled Cmd for a Mac server and Win otherwise; it sends the same key.
	 */
	public void setPlatform(String platform)
	{
		String lower = platform == null ? "" : platform.toLowerCase();
		String label = getContext().getString(lower.contains("mac") || lower.contains("osx") ? R.string.remote_key_cmd : R.string.remote_key_win);
		osKey.setTextOn(label);
		osKey.setTextOff(label);
		osKey.setChecked(osKey.isChecked());
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);

		if (visibility == VISIBLE && pendingOpen)
		{
			pendingOpen = false;
			post(new Runnable()
			{
				@Override
				public void run()
				{
					showSoftInput();
				}
			});
		}
	}

	private void showSoftInput()
	{
		input.requestFocus();

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	private void bindKeys(ViewGroup group)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);

			if (child instanceof ToggleButton)
			{
				modifiers.add((ToggleButton) child);
				((ToggleButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked)
					{
						updateStroke();
					}
				});
			}
			else if (child.getTag() instanceof String)
			{
				child.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sendKey((String) v.getTag());
					}
				});
			}
		}
	}

	private boolean isStroking()
	{
		if (!strokeKeys.isEmpty())
			return true;

		for (ToggleButton modifier : modifiers)
			if (modifier.isChecked())
				return true;

		return false;
	}

	/**
	 * InputView collects keys instead of typing them while a stroke is in progress.
	 */
	private void updateStroke()
	{
		input.setChording(isStroking());
		updatePreview();
	}

	private void endStroke()
	{
		strokeKeys.clear();
		for (ToggleButton modifier : modifiers)
			modifier.setChecked(false);
		input.resetChording();
		updatePreview();
	}

	/**
	 * Shows the stroke in progress (e.g. "CONTROL + C") or else the last typed text.
	 */
	private void updatePreview()
	{
		if (isStroking())
		{
			StringBuilder text = new StringBuilder();
			for (String key : currentStroke())
			{
				if (text.length() > 0)
					text.append(" + ");
				text.append(key.toUpperCase());
			}
			previewText.setText(text);
		}
		else
			previewText.setText(typed);
	}

	private ArrayList<String> currentStroke()
	{
		ArrayList<String> keys = new ArrayList<String>();
		for (ToggleButton modifier : modifiers)
			if (modifier.isChecked())
				keys.add((String) modifier.getTag());
		keys.addAll(strokeKeys);
		return keys;
	}

	private void type(String text)
	{
		typed.append(text);
		if (typed.length() > PREVIEW_LENGTH)
			typed.delete(0, typed.length() - PREVIEW_LENGTH);
		updatePreview();
	}

	// InputListener: what InputView captures

	@Override
	public void onClose()
	{
		if (listener != null)
			listener.onClose();
	}

	@Override
	public void sendText(String text)
	{
		type(text);
		if (listener != null)
			listener.onText(text);
	}

	/**
	 * A named key joins the stroke in progress; otherwise it is pressed at once. In the preview,
	 * BACK removes the last character and RETURN starts a new line.
	 */
	@Override
	public void sendKey(String key)
	{
		if (isStroking())
		{
			strokeKeys.add(key);
			updateStroke();
			return;
		}

		if (key.equals("BACK"))
		{
			if (typed.length() > 0)
				typed.setLength(typed.length() - 1);
			updatePreview();
		}
		else if (key.equals("RETURN"))
			setPreview("");

		if (listener != null)
			listener.onKeyPress(key);
	}

	@Override
	public void sendChord()
	{
		if (strokeKeys.isEmpty())
			strokeKeys.add("RETURN");

		ArrayList<String> stroke = currentStroke();
		endStroke();

		if (listener != null)
			listener.onStroke(stroke);
	}
}
