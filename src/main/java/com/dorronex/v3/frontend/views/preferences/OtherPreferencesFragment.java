package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.listitems.SelectableItem;
import app.util2.Prefs;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import java.util.List;

public class OtherPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return 2131821879;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_OTHER;
    }

    @Override
    protected void populateItems(List items) {
        // A single toggle for analytics opt-in, shown on one line.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821640)
                .subtitleResId(2131821639)
                .setSingleLine(true)
                .asCheckable(Prefs.isAnalytics(activity))
                .alignRight()
                .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Tracking runs before the "analytics" flag is written, so an opt-out
                        // event is recorded while the stored flag is still on.
                        AnalyticsEvent event = isChecked ? AnalyticsEvent.ANALYTICS_OPT_IN : AnalyticsEvent.ANALYTICS_OPT_OUT;
                        Analytics.trackEvent(activity, event);
                        new PreferenceDialogs.PreferenceToggleListener(activity, "analytics").onCheckedChanged(isChecked);
                    }
                }));
    }
}
