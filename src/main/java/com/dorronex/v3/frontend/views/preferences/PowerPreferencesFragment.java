/*
 * Power settings screen with two switches, wifi and wake. Each reads its state through a Prefs
 * getter when the rows are built and writes any change as a boolean under its key via
 * PreferenceToggleListener.
 */
package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.util2.Prefs;

import analytics.AnalyticsEvent;

import java.util.List;
import com.dorronex.v3.R;

public class PowerPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return R.string.pref_title_settings;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_POWER;
    }

    @Override
    protected void populateItems(List items) {
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_wifi_title)
                .subtitleResId(R.string.pref_wifi_desc)
                .asCheckable(Prefs.isWifi(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "wifi")));
        // As with wifi, the toggle only stores the boolean; nothing else reacts to it here.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_wake_title)
                .subtitleResId(R.string.pref_wake_desc)
                .asCheckable(Prefs.isWake(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "wake")));
    }
}
