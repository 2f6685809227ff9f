package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.listitems.SelectableItem;
import app.util2.Prefs;

import analytics.AnalyticsEvent;

import android.content.Intent;

import com.dorronex.v3.frontend.views.MainActivity;

import java.util.List;

/**
 * Mouse settings page. Checkboxes read their Prefs getter and write back under the given key; the
 * other rows open dialogs that store their own values.
 */
public class MousePreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return 2131821878;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_MOUSE;
    }

    @Override
    protected void populateItems(List items) {
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821674)
                .subtitleResId(2131821675)
                .asCheckable(Prefs.isMouseMultitouch(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_multitouch")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821672)
                .subtitleResId(2131821673)
                .asCheckable(Prefs.isInvertScroll(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "invert_scroll")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821685)
                .subtitleResId(2131821686)
                .asCheckable(Prefs.isMouseSwitch(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_switch")));
        // The dialog behind this row stores a mouse delay of 0, 25 or 50, not a checkbox flag.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821689)
                .subtitleResId(2131821690)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        PreferenceDialogs.showScrollSpeedDialog(activity);
                    }
                }));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821698)
                .subtitleResId(2131821699)
                .asCheckable(Prefs.isPinchZoomEnabled(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "enable_pinch_zoom")));
        // Sensitivity is stored as a seek bar value from 0 to 10.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821680)
                .subtitleResId(2131821683)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        PreferenceDialogs.showSensitivityDialog(activity);
                    }
                }));
        // The dialog stores through setMouseScrollSensitivity, snapped to 0, 7 or 9.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821676)
                .subtitleResId(2131821679)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        PreferenceDialogs.showTimeoutDialog(activity);
                    }
                }));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821666)
                .subtitleResId(2131821667)
                .asCheckable(Prefs.isMouseDisableSwipe(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_disable_swipe")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821668)
                .subtitleResId(2131821669)
                .asCheckable(Prefs.isMouseDoubleDrag(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_double_drag")));
        // Opens MainActivity with a "remote" extra naming the remote to open.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(2131821687)
                .subtitleResId(2131821688)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        Intent launch = new Intent(getActivity(), MainActivity.class);
                        launch.putExtra("remote", "Calsanex.Basic Input");
                        startActivity(launch);
                    }
                }));
    }

}
