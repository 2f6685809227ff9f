package policy;

import android.content.Context;

import com.dorronex.v3.R;

import java.util.LinkedHashMap;

/**
 * The quick-actions bar: one row of buttons on a translucent bar, as the notification draws it. No
 * rows or sections can be added, deleted or configured.
 */
public class TabletLayoutPolicy implements LayoutPolicy
{
	@Override
	public int getTypeId()
	{
		return 2;
	}

	@Override
	public boolean supportsButtons()
	{
		return false;
	}

	@Override
	public boolean supportsGroups()
	{
		return false;
	}

	@Override
	public boolean supportsLinks()
	{
		return false;
	}

	@Override
	public boolean supportsGroupLinks()
	{
		return false;
	}

	@Override
	public LinkedHashMap<String, Integer> getTypeOptions(Context context)
	{
		LinkedHashMap<String, Integer> options = new LinkedHashMap<String, Integer>();
		options.put(context.getString(R.string.editor2_type_button), 0);
		return options;
	}
}
