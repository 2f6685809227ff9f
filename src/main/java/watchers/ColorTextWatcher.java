package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.util.AppUtil;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.editor2.Editor2ConfigActivity;

import theming.ThemeSettings;

/**
 * A custom colour typed for one theme colour (kind as in ThemeSettings). Only a colour that
 * parses is written; an empty field clears it.
 */
public class ColorTextWatcher implements TextWatcher
{
	private final EditText field;
	private final byte kind;
	private final Control control;
	private final Editor2ConfigActivity activity;

	public ColorTextWatcher(EditText field, byte kind, Control control, Editor2ConfigActivity activity)
	{
		this.field = field;
		this.kind = kind;
		this.control = control;
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String value = s.toString().trim();

		if (value.length() == 0)
		{
			ThemeSettings.applyColor(kind, control, null);
		}
		else
		{
			try
			{
				AppUtil.parseColor(value);
			}
			catch (IllegalArgumentException e)
			{
				field.setError(activity.getString(R.string.editor2_invalid_color));
				return;
			}

			ThemeSettings.applyColor(kind, control, value);
		}

		activity.refreshPreview();
	}
}
