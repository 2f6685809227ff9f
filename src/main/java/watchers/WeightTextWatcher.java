package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.editor2.Editor2ConfigActivity;

/**
 * A custom weight typed for the control: a whole number from 0 to 127.
 */
public class WeightTextWatcher implements TextWatcher
{
	private final EditText field;
	private final Control control;
	private final Editor2ConfigActivity activity;

	public WeightTextWatcher(EditText field, Control control, Editor2ConfigActivity activity)
	{
		this.field = field;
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
		if (s.length() == 0)
			return;

		byte weight;

		try
		{
			weight = Byte.parseByte(s.toString().trim());
		}
		catch (NumberFormatException e)
		{
			weight = -1;
		}

		if (weight < 0)
		{
			field.setError(activity.getString(R.string.editor2_invalid_weight));
			return;
		}

		control.Weight = weight;
		activity.refreshPreview();
	}
}
