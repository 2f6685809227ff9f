package settings;

import android.content.Context;
import android.os.Bundle;

import app.settings.SettingEntry;
import app.settings.SettingsStore;

import java.util.ArrayList;

import remote.ui.SettingItem;

/**
 * A tree of settings shown as a sequence of pages. The items keep their values in the shared
 * extras bundle and report to this screen, which passes each report on to its listener (the
 * activity showing the pages).
 */
public abstract class SettingsScreen implements SettingsStore
{
	protected Context context;
	protected Bundle extras;

	private SettingsTree root;
	private SettingsStore listener;

	public SettingsScreen(Context context)
	{
		this.context = context;
	}

	/**
	 * Builds the tree; subclasses call it once their fields are set.
	 */
	protected void init()
	{
		root = buildItems();
	}

	protected abstract SettingsTree buildItems();

	public void setListener(SettingsStore listener)
	{
		this.listener = listener;
	}

	public SettingItem findItem(String key)
	{
		return root.find(key);
	}

	/**
	 * The pages for the values chosen so far, in order.
	 */
	public ArrayList<SettingItem> getPages()
	{
		ArrayList<SettingItem> pages = new ArrayList<SettingItem>();
		root.collectItems(pages);
		return pages;
	}

	/**
	 * One summary row per value of the current pages, in page order.
	 */
	public ArrayList<SettingEntry> getEntries()
	{
		ArrayList<SettingEntry> entries = new ArrayList<SettingEntry>();

		for (SettingItem page : getPages())
			page.addEntries(entries);

		return entries;
	}

	/**
	 * A value was committed.
	 */
	@Override
	public void register(SettingItem item)
	{
		if (listener != null)
			listener.register(item);
	}

	/**
	 * A choice changed which pages follow.
	 */
	@Override
	public void save()
	{
		if (listener != null)
			listener.save();
	}
}
