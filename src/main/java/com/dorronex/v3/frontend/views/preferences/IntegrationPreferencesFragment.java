/*
 * Integration settings screen built from six checkable rows. Each row takes its initial state from
 * a Prefs getter, and each toggle stores the new boolean under a string key through
 * PreferenceToggleListener. The wear row also records an opt-in or opt-out analytics event and
 * starts or stops WearHandheldService. The NFC row first applies the change through AppUtil and
 * then stores it.
 */
package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.listitems.SelectableItem;
import app.util.AppUtil;
import app.util2.Prefs;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import com.dorronex.v3.wear.WearHandheldService;
import com.dorronex.v3.R;

import java.util.List;

public class IntegrationPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return R.string.pref_title_settings;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_INTEGRATION;
    }

    @Override
    protected void populateItems(List items) {
        // The key given to each PreferenceToggleListener decides where the change is written,
        // while the initial state comes from a Prefs getter, so both must name the same stored
        // value for the switch to show what was saved.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_wear_title)
                .subtitleResId(R.string.pref_wear_desc)
                .asCheckable(Prefs.isWear(activity))
                .alignRight()
                .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // One event is chosen up front; both branches track it and differ only in
                        // starting or stopping the service.
                        AnalyticsEvent event = isChecked ? AnalyticsEvent.WEAR_OPT_IN : AnalyticsEvent.WEAR_OPT_OUT;
                        // The preference is stored before the service is started or stopped.
                        new PreferenceDialogs.PreferenceToggleListener(activity, "wear").onCheckedChanged(isChecked);
                        if (isChecked) {
                            Analytics.trackEvent(activity, event);
                            WearHandheldService.start(requireContext());
                        } else {
                            Analytics.trackEvent(activity, event);
                            WearHandheldService.stop(requireContext());
                        }
                    }
                }));
        // Volume, keyboard, events and voice have no side effects, so the shared toggle listener
        // alone stores them.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_volume_title)
                .subtitleResId(R.string.pref_volume_desc)
                .asCheckable(Prefs.isVolume(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "volume")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_keyboard_title)
                .subtitleResId(R.string.pref_keyboard_desc)
                .asCheckable(Prefs.isKeyboard(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "keyboard")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_events_title)
                .subtitleResId(R.string.pref_events_desc)
                .asCheckable(Prefs.isEvents(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "events")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_voice_title)
                .subtitleResId(R.string.pref_voice_desc)
                .asCheckable(Prefs.isVoice(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "voice")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_nfc_title)
                .subtitleResId(R.string.pref_nfc_desc)
                .asCheckable(Prefs.isNfcEnabled(activity))
                .alignRight()
                .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // NFC is switched through AppUtil first, then the choice is stored under
                        // enable_nfc.
                        AppUtil.setNfcEnabled(activity, isChecked);
                        new PreferenceDialogs.PreferenceToggleListener(activity, "enable_nfc").onCheckedChanged(isChecked);
                    }
                }
        ));
    }
}
