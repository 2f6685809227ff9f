package adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.IconEntry;
import app.util.IconUtils;

import java.util.ArrayList;

/**
 * The icon picker's rows: each icon's artwork and name.
 */
public class IconAdapter extends ArrayAdapter<IconEntry>
{
	private final int textId;

	public IconAdapter(Context context, int layout, int textId, ArrayList<IconEntry> icons)
	{
		super(context, layout, textId, icons);
		this.textId = textId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		IconEntry icon = getItem(position);
		TextView text = (TextView) view.findViewById(textId);

		text.setText(icon.name);

		BitmapDrawable drawable = IconUtils.getIconDrawable(getContext(), icon.code, Gravity.CENTER);
		text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		return view;
	}
}
