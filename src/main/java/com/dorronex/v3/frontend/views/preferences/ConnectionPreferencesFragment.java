/*
 * Builds the connection settings list for BasePreferencesFragment: a servers entry that opens
 * ServersActivity and four switches saved through PreferenceDialogs.PreferenceToggleListener under
 * their pref keys. Each switch starts from the current Prefs value. The keep-alive switch
 * additionally reconnects the backend and then connects or disconnects the transport at once to
 * match the new value.
 */
package com.dorronex.v3.frontend.views.preferences;

import analytics.AnalyticsEvent;
import app.listitems.SelectableItem;
import app.session.BackendConnection;
import app.util2.Prefs;

import android.content.Intent;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.servers.ServersActivity;

import java.util.List;

/**
 * Connection related preferences
 */
public class ConnectionPreferencesFragment
	extends BasePreferencesFragment
{

	@Override
	protected AnalyticsEvent getSettingsPage() {
		// Names the page reported to analytics for this screen.
		return AnalyticsEvent.SETTINGS_CONNECTION;
	}

	@Override
	protected int getTitleRes() {
		return R.string.title_preferences;
	}

	@Override
	protected void populateItems(List items) {
        // Opens the server list screen; this entry has no stored value of its own.
        addItem(items).setTitleResId(R.string.servers).subtitleResId(R.string.servers_desc).setClickListener(new SelectableItem.OnItemClickListener() {
            @Override
            public void onItemClick(SelectableItem item) {
                Intent intent = new Intent(getActivity(), ServersActivity.class);
                startActivity(intent);
            }
        });

        // asCheckable gets the stored value so the switch opens in its saved state.
        addItem(items).setTitleResId(R.string.connection_persist)
            .subtitleResId(R.string.connection_persist_desc)
            .asCheckable(Prefs.isKeepAlive(activity))
            .alignRight()
            .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean value) {
                    (new PreferenceDialogs.PreferenceToggleListener(activity, "keep_alive")).onCheckedChanged(value);
                    // The new keep_alive value is saved before the reconnect, and the transport is
                    // then told to connect now when on or disconnect now when off.
                    BackendConnection.reconnect(activity);
                    if( value )
                        backend.getTransport().connectNow();
                    else
                        backend.getTransport().disconnectNow();
                }
            });

        // The remaining switches only save their key, with no other action.
        addItem(items).setTitleResId(R.string.preferences_title_errors)
            .subtitleResId(R.string.preferences_description_errors)
            .asCheckable(Prefs.isErrors(activity))
            .alignRight()
            .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "errors"));

        addItem(items).setTitleResId(R.string.preferences_title_fast_mouse)
            .subtitleResId(R.string.preferences_description_fast_mouse)
            .asCheckable(Prefs.isMouseFast(activity))
            .alignRight()
            .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_fast"));

        addItem(items).setTitleResId(R.string.preferences_title_auto_server_update)
            .subtitleResId(R.string.preferences_summary_auto_server_update)
            .asCheckable(Prefs.isAutoUpdateServers(activity))
            .alignRight()
            .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "auto_update_servers"));
	}
}
