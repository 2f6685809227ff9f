package com.dorronex.v3.frontend.editor2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.menu.ActionMenu;
import app.model.ChoiceItem;
import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import app.settings.SettingEntry;
import app.settings.SettingsStore;
import app.uri.UriRouter;

import com.dorronex.v3.R;

import host.PageFragmentCallbacks;

import java.util.ArrayList;

import remote.ui.ListSection;
import remote.ui.SettingItem;

import theme.ActivityTheme;

/**
 * Builds an action URI step by step: the pages of the action menu (what kind of action, then the
 * remote, action and extras, the device action, the server, ...), one at a time. Done returns the
 * URI ("uri") together with the unchanged "actiondesc" of the control editor's action row.
 */
public class Editor2URIWizardActivity extends AppCompatActivity implements PageFragmentCallbacks, BackendListener, SettingsStore
{
	private BackendConnection backendConnection;
	private ActionMenu menu;

	private ViewPager pager;
	private PageAdapter adapter;
	private Button backButton;
	private Button nextButton;

	/**
	 * The pages shown, and the key of each, so a rebuilt sequence keeps the pages it shares.
	 */
	private ArrayList<SettingItem> pages = new ArrayList<SettingItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ActivityTheme.applyTheme(this);
		// The pages look their settings up in the menu, which exists only once the backend is
		// attached, so no saved page is restored.
		super.onCreate(null);
		setContentView(R.layout.activity_uri_wizard);
		ActivityTheme.applyDecor(this);

		pager = (ViewPager) findViewById(R.id.uri_wizard_pager);
		backButton = (Button) findViewById(R.id.uri_wizard_back);
		nextButton = (Button) findViewById(R.id.uri_wizard_next);

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updateButtons();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (pager.getCurrentItem() > 0)
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				else
					finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int current = pager.getCurrentItem();

				if (current >= pages.size() || !pages.get(current).isValid())
					return;

				if (current < pages.size() - 1)
					pager.setCurrentItem(current + 1);
				else
					returnUri();
			}
		});

		updateButtons();

		backendConnection = new BackendConnection(this);
		backendConnection.bind(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		backendConnection.unbind();
	}

	@Override
	public void onBackendAttached(RemoteSession session)
	{
		if (menu != null)
			return;

		menu = new ActionMenu(new Bundle(), this, session);
		menu.setListener(this);

		pages = menu.getPages();
		adapter = new PageAdapter();
		pager.setAdapter(adapter);
		updateButtons();
	}

	@Override
	public void onBackendDetached(RemoteSession session)
	{
	}

	@Override
	public SettingItem getSetting(String key)
	{
		return menu != null ? menu.findItem(key) : null;
	}

	/**
	 * A page committed a value.
	 */
	@Override
	public void register(SettingItem item)
	{
		updateButtons();
	}

	/**
	 * A choice changed the pages that follow it.
	 */
	@Override
	public void save()
	{
		pages = menu.getPages();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		updateButtons();
	}

	private void updateButtons()
	{
		int current = pager.getCurrentItem();
		boolean last = current >= pages.size() - 1;

		nextButton.setText(last ? R.string.uri_wizard_done : R.string.uri_wizard_next);
		nextButton.setEnabled(current < pages.size() && pages.get(current).isValid());
	}

	/**
	 * Turns the chosen values into a ur://intent URI and hands it back.
	 */
	private void returnUri()
	{
		UriRouter.UriBuilder builder = new UriRouter.UriBuilder();

		for (SettingEntry entry : menu.getEntries())
		{
			String key = entry.key;
			String value = entry.value;

			if (value == null || value.length() == 0 || key.equals("actiontype") || key.equals("irsend:irlearnpath"))
				continue;

			if (key.equals("remoteaction:remoteselect") || key.equals("openremote:remote"))
				builder.remote(value);
			else if (key.equals("remoteselect:actionselect"))
				builder.action(actionName(value));
			else if (key.equals("deviceaction:device"))
				builder.device(value);
			else if (key.equals("changeserver:server") || key.equals("server"))
			{
				// "Active Server" keeps whichever server is connected when the action runs.
				if (!value.equals("Active Server"))
					builder.server(value);
			}
			else if (key.equals("openinapp:show"))
				builder.show(value);
			else if (key.equals("quickactions:qa"))
				builder.quickAction(value);
			else
				builder.extra(value);
		}

		Intent result = new Intent();
		result.putExtra("uri", builder.toString());
		result.putExtra("actiondesc", getIntent().getIntArrayExtra("actiondesc"));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * The action page stores the action's help text when the advanced features are on; the URI
	 * needs the action's name, which is the key of the page's choice with that text.
	 */
	private String actionName(String value)
	{
		SettingItem page = menu.findItem("remoteselect:actionselect");

		if (page instanceof ListSection)
		{
			ListSection actions = (ListSection) page;

			for (int i = 0; i < actions.getItemCount(); i++)
			{
				ChoiceItem item = actions.getItem(i);
				if (item != null && value.equals(item.description))
					return item.key;
			}
		}

		return value;
	}

	private class PageAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * The keys of the pages as the fragments last saw them.
		 */
		private ArrayList<String> keys = new ArrayList<String>();

		PageAdapter()
		{
			super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			rememberKeys();
		}

		@NonNull
		@Override
		public Fragment getItem(int position)
		{
			return pages.get(position).createFragment();
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		/**
		 * A page keeps its fragment while its setting stays at the same position; the pages after
		 * a changed choice are made anew.
		 */
		@Override
		public int getItemPosition(@NonNull Object object)
		{
			Bundle args = ((Fragment) object).getArguments();
			String key = args != null ? args.getString("key") : null;
			int position = keys.indexOf(key);

			if (key != null && position >= 0 && position < pages.size() && key.equals(pages.get(position).getKey()))
				return POSITION_UNCHANGED;

			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			rememberKeys();
		}

		private void rememberKeys()
		{
			keys.clear();
			for (SettingItem page : pages)
				keys.add(page.getKey());
		}
	}
}
