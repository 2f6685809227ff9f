package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.ThemeEntry;

import com.dorronex.v3.R;

import java.util.ArrayList;

/**
 * Colour choices for one theme colour: "default" (no colour of its own), the theme palette, and
 * "custom" (typed by the user). Each row shows a swatch and a name.
 */
public class ColorAdapter extends BaseAdapter implements SpinnerAdapter
{
	private final Context context;
	private final int layout;
	private final int swatchId;
	private final int textId;
	private final ArrayList<String> items = new ArrayList<String>();
	private final String currentColor;

	public ColorAdapter(Context context, int layout, int swatchId, int textId, ArrayList<String> colors, String currentColor)
	{
		this.context = context;
		this.layout = layout;
		this.swatchId = swatchId;
		this.textId = textId;
		this.currentColor = currentColor;

		items.add("default");
		items.addAll(colors);
		items.add("custom");
	}

	/**
	 * The row that stands for the given colour: "default" for none, "custom" for one that is not
	 * in the palette.
	 */
	public int getPosition(String color)
	{
		if (color == null)
			return 0;

		for (int i = 1; i < items.size() - 1; i++)
			if (items.get(i).equalsIgnoreCase(color))
				return i;

		return items.size() - 1;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public String getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		String item = items.get(position);
		String swatch = item;
		String label;

		if (position == 0)
		{
			swatch = null;
			label = context.getString(R.string.editor2_color_default);
		}
		else if (position == items.size() - 1)
		{
			swatch = getPosition(currentColor) == position ? currentColor : null;
			label = context.getString(R.string.editor2_color_custom);
		}
		else
		{
			label = nameOf(item);
		}

		view.findViewById(swatchId).setBackgroundColor(parse(swatch));
		((TextView) view.findViewById(textId)).setText(label);

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}

	/**
	 * The palette name of a colour value, or the value itself.
	 */
	private static String nameOf(String value)
	{
		for (ThemeEntry entry : AppUtil.themeColors)
			if (value.equalsIgnoreCase(entry.light) || value.equalsIgnoreCase(entry.dark))
				return entry.name;

		return value;
	}

	private static int parse(String color)
	{
		if (color == null)
			return Color.TRANSPARENT;

		try
		{
			return AppUtil.parseColor(color);
		}
		catch (IllegalArgumentException e)
		{
			return Color.TRANSPARENT;
		}
	}
}
