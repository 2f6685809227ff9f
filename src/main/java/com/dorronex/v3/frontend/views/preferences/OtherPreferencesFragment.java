/*
 * Settings screen with a single row, the analytics opt-in switch. Its state comes from
 * Prefs.isAnalytics, and a toggle both tracks an opt-in or opt-out event and stores the choice
 * under the analytics key.
 */
package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.listitems.SelectableItem;
import app.util2.Prefs;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import java.util.List;
import com.dorronex.v3.R;

public class OtherPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return R.string.pref_title_settings;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_OTHER;
    }

    @Override
    protected void populateItems(List items) {
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_analytics_title)
                .subtitleResId(R.string.pref_analytics_desc)
                .setSingleLine(true)
                .asCheckable(Prefs.isAnalytics(activity))
                .alignRight()
                .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // The event is tracked before the new value is stored, so the call runs
                        // while the previous setting is still in place.
                        AnalyticsEvent event = isChecked ? AnalyticsEvent.ANALYTICS_OPT_IN : AnalyticsEvent.ANALYTICS_OPT_OUT;
                        Analytics.trackEvent(activity, event);
                        new PreferenceDialogs.PreferenceToggleListener(activity, "analytics").onCheckedChanged(isChecked);
                    }
                }));
    }
}
