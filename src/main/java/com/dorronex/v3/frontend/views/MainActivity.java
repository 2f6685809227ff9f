package com.dorronex.v3.frontend.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentManager;

import app.menu.MenuFragment;
import app.remotes.HomeRemoteListFragment;
import app.session.BackendService;
import app.session.ConnectionInfo;
import app.ui.welcome.WelcomeInputListener;
import app.util.AppUtil;
import app.util2.Prefs;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.menu.BaseDrawerActivity;
import com.dorronex.v3.frontend.views.remote.RemoteFragment;
import com.dorronex.v3.frontend.views.welcome.WelcomeActivity;

import host.RemoteHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the home list of remotes, a remote's screen, and the drawer around them. The
 * "fragment" extra picks home (0), servers (1), settings (2) or status (4); the "remote" extra
 * opens that remote. The first run goes to the welcome wizard instead.
 */
public class MainActivity extends BaseDrawerActivity implements RemoteHost
{
	private WelcomeInputListener keyHandler;
	private RemoteFragment activeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Prefs.isWelcome(this))
		{
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_main);
		if (savedInstanceState == null)
			handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{
		showHome();

		String remoteId = intent.getStringExtra("remote");
		if (remoteId != null)
		{
			openRemote(remoteId);
			return;
		}

		switch (intent.getIntExtra("fragment", 0))
		{
			case 1:
				navigateTo(R.id.nav_servers);
				break;
			case 2:
				navigateTo(R.id.nav_settings);
				break;
			case 4:
				navigateTo(R.id.nav_status);
				break;
		}
	}

	private void showHome()
	{
		FragmentManager manager = getSupportFragmentManager();
		manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (manager.findFragmentById(R.id.main_container) == null)
			manager.beginTransaction().replace(R.id.main_container, new HomeRemoteListFragment()).commitNow();
	}

	// -- Calls of the home list

	public void openRemote(String remoteId)
	{
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, RemoteFragment.newInstance(remoteId, true))
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Adding a remote means choosing more of the server's remotes for the list.
	 */
	public void showAddRemoteDialog()
	{
		startActivity(new Intent(this, com.dorronex.v3.frontend.views.select.SelectActivity.class));
	}

	public void setKeyHandler(WelcomeInputListener handler)
	{
		keyHandler = handler;
	}

	@Override
	protected void onServerSelected(ConnectionInfo server)
	{
		super.onServerSelected(server);
		if (keyHandler != null)
			keyHandler.onStepChanged(0);
	}

	// -- RemoteHost

	public void lockOrientation()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	/**
	 * The quick-switch remotes (a setting) in the end drawer; a tap opens one.
	 */
	public void switchRemote()
	{
		final List<String> ids = Prefs.getSwitchRemotes(this);
		List<String> names = new ArrayList<String>();
		for (String id : ids)
		{
			Remote remote = BackendService.getInstance(this).getPacketHandler().findRemote(id);
			names.add(remote != null ? remote.Name : id);
		}

		MenuFragment menu = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.MenuFragmentPanel);
		menu.setAdapterAndClickListener(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names),
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						closeEndDrawer();
						openRemote(ids.get(position));
					}
				});
		openEndDrawer();
	}

	public void share()
	{
		AppUtil.share(this);
	}

	/**
	 * With swipes kept for the touchpad, the drawers stay shut while it shows.
	 */
	public void showMouseHelp()
	{
		lockDrawer();
	}

	public void onMouseHidden()
	{
		unlockDrawer();
	}

	/**
	 * The shown remote gets the keys; null when it goes away.
	 */
	public void setActiveFragment(RemoteFragment fragment)
	{
		if (keyHandler == activeFragment)
			keyHandler = fragment;
		activeFragment = fragment;
	}

	public void unregisterFragment()
	{
		setActiveFragment(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	// -- Input forwarding

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return (keyHandler != null && keyHandler.onKeyDown(getCurrentFocus(), event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return (keyHandler != null && keyHandler.onKeyUp(getCurrentFocus(), event)) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return (keyHandler != null && keyHandler.onKeyLongPress(getCurrentFocus(), event)) || super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return (keyHandler != null && keyHandler.onGenericMotion(event)) || super.onGenericMotionEvent(event);
	}

	@Override
	public void onBackPressed()
	{
		if (keyHandler == null || !keyHandler.onBackPressed())
			super.onBackPressed();
	}
}
