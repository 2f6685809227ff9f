/*
 * Builds the left navigation menu: fixed app entries, a customize section, and one entry per
 * stored server. populateItems clears and refills the list it is given on every call, reading the
 * license state and the server registry through mainActivity. The a override stores mainActivity,
 * so it must run before the list is populated. The h override calls refreshList and then turns off
 * the list view's vertical fading edge.
 */
package com.dorronex.v3.frontend.views.menu;

import android.app.Activity;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.servers.ServerRegistry;
import com.dorronex.v3.backend.core.ServerInfo;
import com.dorronex.v3.frontend.Super.SuperFragment;
import com.dorronex.v3.frontend.Super.MenuItemBuilder;
import com.dorronex.v3.frontend.Super.MenuItemFactory;
import com.dorronex.v3.frontend.Super.MenuItemListener;
import com.dorronex.v3.frontend.Super.MenuSectionBuilder;
import com.dorronex.v3.frontend.Super.ServerGroup;
import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.licensing.LicenseUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuLeftFragment extends SuperFragment {
	/**
	 * Set in the a override and passed to LicenseUtil and ServerRegistry, so it must be set before
	 * populateItems runs.
	 */
	MainActivity mainActivity;

	/**
	 * Ids given to the fixed menu items. Every fixed item also gets the same itemListener.
	 */
	final int ID_REMOTES = 0;
	final int ID_SERVERS = 1;
	final int ID_PREFERENCES = 2;
	final int ID_STATUS = 3;
	final int ID_EXIT = 4;
	final int ID_RESERVED_5 = 5;
	final int ID_WIDGETS = 6;
    final int ID_QUICK_ACTIONS = 7;
	final int ID_UPGRADE = 8;
	
	/**
	 * Created along with the fragment and shared by every fixed item. Server entries get their own
	 * ServerClickHandler instead.
	 */
	MenuItemListener itemListener = new MenuItemClickListener(this);
	
	public MenuLeftFragment() {
		super(R.layout.menu_fragment);
	}
	
	@Override
	public void a(Activity activity) {
		super.a(activity);
		// The cast requires the host to be a MainActivity; any other activity throws
		// ClassCastException here.
		mainActivity = (MainActivity)activity;
	}
	
	@Override
	public void h() {
		super.h();

        refreshList();
		
		getListView().setVerticalFadingEdgeEnabled(false);
	}
	
	@Override
	public void populateItems(ArrayList newItems) {
        // Clearing first makes each call a full rebuild, so repeated refreshes never duplicate
        // entries.
        newItems.clear();
        
        newItems
        .add(new MenuItemBuilder(R.layout.super_menu_item)
                .setId(ID_REMOTES).setTitle(R.string.home_remotes)
                .setIcon(R.drawable.main_remote)
                .setListener(itemListener));
        newItems
        .add(new MenuItemBuilder(R.layout.super_menu_item)
                .setId(ID_SERVERS).setTitle(R.string.home_servers)
                .setIcon(R.drawable.main_server)
                .setListener(itemListener));
        newItems
        .add(new MenuItemBuilder(R.layout.super_menu_item)
                .setId(ID_PREFERENCES).setTitle(R.string.home_preferences)
                .setIcon(R.drawable.main_pref)
                .setListener(itemListener));
        newItems
        .add(new MenuItemBuilder(R.layout.super_menu_item)
                .setId(ID_STATUS).setTitle(R.string.home_status)
                .setIcon(R.drawable.main_status)
                .setListener(itemListener));

		// The upgrade entry appears only when the app is not the full version, and it sits between
		// Status and Exit. Item positions therefore differ by one depending on the license.
		if (!LicenseUtil.isFullVersion(mainActivity)) {
			newItems
			.add(new MenuItemBuilder(R.layout.super_menu_item)
					.setId(ID_UPGRADE).setTitle(R.string.home_upgrade)
					.setIcon(R.drawable.main_upgrade)
					.setListener(itemListener));
		}

		newItems
		.add(new MenuItemBuilder(R.layout.super_menu_item)
		.setId(ID_EXIT).setTitle(R.string.home_exit)
		.setIcon(R.drawable.main_exit)
		.setListener(itemListener));

        // Section headers carry only a title, with no id, icon or listener.
        newItems
        .add(new MenuSectionBuilder(R.layout.super_menu_section)
        .setTitle(R.string.menu_left_customize));
        newItems
        .add(new MenuItemBuilder(R.layout.super_menu_item)
                .setId(ID_WIDGETS).setTitle(R.string.home_widgets)
                .setIcon(R.drawable.main_editor)
                .setListener(itemListener));
        newItems
                .add(new MenuItemBuilder(R.layout.super_menu_item)
                        .setId(ID_QUICK_ACTIONS).setTitle(R.string.home_quick_actions)
                        .setIcon(R.drawable.main_editor)
                        .setListener(itemListener));        

        newItems
        .add(new MenuSectionBuilder(R.layout.super_menu_section)
        .setTitle(R.string.menu_left_servers));
		
		List servers = ServerRegistry.getServers(mainActivity);
		ServerInfo active = ServerRegistry.getActiveServer(mainActivity);
		
		// With no servers, a single disabled info item is shown instead of an empty section.
		if (servers.size() == 0) {
			newItems
			.add(MenuItemFactory
			.createInfoItem()
			.setTitle(R.string.menu_left_servers_none)
			.setEnabled(false));
		} else {
			// One ServerGroup instance is shared by every server entry, so all of them belong to
			// the same group.
			ServerGroup group = new ServerGroup();
			boolean selected;
			
			for(ServerInfo server : (List<ServerInfo>)servers) {
				// equals is called on the registry's active server. For example, with three
				// servers and the second one active, only the second entry is checked.
				selected = active.equals(server);
				
				newItems
				.add(new MenuItemBuilder(R.layout.super_menu_item)
				.setTitle(server.name).setChecked(selected)
				.setGroup(group)
				.setListener(new ServerClickHandler(this, server)));
			}
		}
	}
}
