package policy;

import android.content.Context;

import com.dorronex.v3.R;

import java.util.LinkedHashMap;

/**
 * Widget layouts: any grid of rows. Spaces are not offered, because the widget cannot draw them.
 */
public class DefaultLayoutPolicy implements LayoutPolicy
{
	@Override
	public int getTypeId()
	{
		return 0;
	}

	@Override
	public boolean supportsButtons()
	{
		return true;
	}

	@Override
	public boolean supportsGroups()
	{
		return true;
	}

	@Override
	public boolean supportsLinks()
	{
		return true;
	}

	@Override
	public boolean supportsGroupLinks()
	{
		return true;
	}

	@Override
	public LinkedHashMap<String, Integer> getTypeOptions(Context context)
	{
		LinkedHashMap<String, Integer> options = new LinkedHashMap<String, Integer>();
		options.put(context.getString(R.string.editor2_type_button), 0);
		options.put(context.getString(R.string.editor2_type_label), 1);
		options.put(context.getString(R.string.editor2_type_section), 3);
		return options;
	}
}
