package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.editor2.Editor2ConfigActivity;

/**
 * Writes the field into the control's ID (isId) or Text as it is typed; an empty field clears it.
 */
public class IdTextWatcher implements TextWatcher
{
	private final EditText field;
	private final Control control;
	private final Editor2ConfigActivity activity;
	private final boolean isId;

	public IdTextWatcher(EditText field, Control control, Editor2ConfigActivity activity, boolean isId)
	{
		this.field = field;
		this.control = control;
		this.activity = activity;
		this.isId = isId;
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
		String value = s.length() > 0 ? s.toString() : null;

		if (isId)
			control.ID = value;
		else
			control.Text = value;

		activity.refreshPreview();
	}
}
