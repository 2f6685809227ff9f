package com.dorronex.v3.frontend.views.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.Preferences;
import com.dorronex.v3.backend.core.RemoteListener;
import com.dorronex.v3.backend.core.BackendConnection;
import com.dorronex.v3.backend.core.RemoteSession;
import com.dorronex.v3.backend.core.SessionListener;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.Super.MenuItemBuilder;
import com.dorronex.v3.frontend.Super.MenuItemFactory;
import com.dorronex.v3.frontend.Super.SuperFragment;
import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.licensing.LicenseUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuRightFragment extends SuperFragment
    implements SessionListener, RemoteListener {

    MainActivity mainActivity;
	
	private BackendConnection connector;
	/**
	 * Latest session from onSessionChanged. While it is null, populateItems yields only the
	 * placeholder item.
	 */
	private RemoteSession session;
	/**
	 * Maps a remote ID to its decoded BitmapDrawable, or to null when the remote has no icon. The
	 * map is recreated in the h override, so icons are decoded again after that.
	 */
	private HashMap iconCache;
	
	public MenuRightFragment() {
		super(R.layout.menu_fragment);
	}

    @Override
	public void a(Activity activity) {
		super.a(activity);
		mainActivity = (MainActivity)activity;
		connector = new BackendConnection(mainActivity);
	}

    @Override
	public void h() {
		super.h();

        iconCache = new HashMap();

		getListView().setVerticalFadingEdgeEnabled(false);
	}


    @Override
    public void I() {
        super.I();

        // Passing this twice registers the fragment for both session callbacks and remote
        // callbacks.
        connector.connect(this, this);
    }

    @Override
    public void J() {
        super.J();

        connector.disconnect();
    }

    @Override
    public void onSessionChanged(RemoteSession session) {
        this.session = session;
        this.refreshList();
    }

    @Override
    public void onSessionRemoved(RemoteSession session) {

    }
	
	@Override
	public void populateItems(ArrayList newItems) {
		newItems.clear();
		
		if (session != null) {
			ArrayList<Remote> list = session.getRemotes();
			
			if (list != null) {				
				for(Remote remote : list) {
					// Three filters apply in order: the license must enable the remote, Hidden
					// must be null or false, and the ID must be in the visible-remotes preference.
					// A remote with Hidden set to true is skipped even if it is listed as visible.
					if (LicenseUtil.isRemoteEnabled(mainActivity, remote.ID) 
						&& (remote.Hidden == null || !remote.Hidden)) {
						
						if (Preferences.getVisibleRemotes(mainActivity).contains(remote.ID)) {
							MenuItemBuilder builder = 
								    new MenuItemBuilder(R.layout.super_menu_item);
							builder.setTitle(remote.Name);
							builder.setListener(new RemoteClickHandler(this, 
									remote));
                            // Icons are decoded once per remote and cached
                            if (!iconCache.containsKey(remote.ID)) {
                                // For a remote without icon bytes, null is stored, so containsKey
                                // is true from then on and the remote is not checked again. get
                                // then returns null and the default dark icon is used.
                                if (remote.Icon != null) {
                                    Bitmap bm = BitmapFactory
                                            .decodeByteArray(remote.Icon, 0,
                                                    remote.Icon.length);
                                    iconCache.put(remote.ID, new BitmapDrawable(bm));
                                } else 
                                    iconCache.put(remote.ID, null);
                                
                            }
                            Drawable icon = (Drawable) iconCache.get(remote.ID);
							
							if (icon != null)
								builder.setIcon(icon);
							else 
								builder.setIcon(R.drawable.icon_remote_no_icon_dark);
							
							newItems.add(builder);
						}
					}
				}
			}
		}

		// A size of zero covers three cases: no session, a null remote list, or every remote
		// filtered out. The list is therefore never left empty.
		if (newItems.size() == 0) {
			newItems.add(MenuItemFactory
					.createInfoItem()
					.setTitle(R.string.remotes_none_added)
					.setListener(new AddRemoteHandler(this)));
		}
	}

	@Override
	public void onConnectedChanged(boolean isConnected) {
        // Rebuilds the entries from the stored session whenever the connection state flips.
        refreshList();
	}

	@Override
	public void onBusyChanged(boolean isBusy) {

	}

	@Override
	public void onLoadingChanged(boolean isLoading) {

	}

	@Override
	public void onProgress(String status, final int total,
			final int progress) {

	}

	@Override
	public void onPacket(Packet packet) {

	}

	@Override
	public void onListChanged(ArrayList list) {
        refreshList();
	}

	@Override
	public void onLayoutReceived(String remoteId, Layout layout) {
		
	}

	@Override
	public void onLayoutUpdated(String remoteId, Layout layout) {
		
	}

	@Override
	public void onActionReceived(String remoteId, Action action) {
		
	}
}
