package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A dialog holding one list, e.g. of icons; the caller handles a tap on a row.
 */
public class IconPickerDialog extends AlertDialog
{
	public IconPickerDialog(Context context)
	{
		super(context);
	}

	/**
	 * Must be called before show().
	 */
	public void bindAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener)
	{
		ListView list = new ListView(getContext());
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
		setView(list);
	}
}
