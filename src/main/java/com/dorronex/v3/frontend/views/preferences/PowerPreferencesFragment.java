package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.util2.Prefs;

import analytics.AnalyticsEvent;

import java.util.List;

/**
 * Power settings page with two checkboxes, "wifi" and "wake". Each starts from its Prefs getter
 * and writes the boolean straight back under that key.
 */
public class PowerPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return 2131821879;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_POWER;
    }

    @Override
    protected void populateItems(List items) {
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821727)
                .subtitleResId(2131821726)
                .asCheckable(Prefs.isWifi(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "wifi")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821721)
                .subtitleResId(2131821720)
                .asCheckable(Prefs.isWake(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "wake")));
    }
}
