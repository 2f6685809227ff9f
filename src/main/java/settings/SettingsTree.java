package settings;

import app.settings.SettingList;

import remote.ui.SettingItem;

/**
 * The top-level settings of a SettingsScreen.
 */
public class SettingsTree extends SettingList
{
	public SettingsTree(SettingItem[] items)
	{
		super(items);
	}
}
