/*
 * Mouse settings screen. Checkable rows mirror boolean preferences through Prefs getters and store
 * changes with PreferenceToggleListener. Value rows open a PreferenceDialogs picker instead, and
 * the last row opens MainActivity with a fixed value in its remote extra. Checked states are a
 * snapshot taken when populateItems runs; the dialogs write their own values, and their rows show
 * no current value.
 */
package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.listitems.SelectableItem;
import app.util2.Prefs;

import analytics.AnalyticsEvent;

import android.content.Intent;

import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.R;

import java.util.List;

public class MousePreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return R.string.pref_title_mouse_settings;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_MOUSE;
    }

    @Override
    protected void populateItems(List items) {
        // Like every switch here, the key string alone decides where the change is written, so it
        // must match what the paired Prefs getter reads.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_multitouch_title)
                .subtitleResId(R.string.pref_mouse_multitouch_desc)
                .asCheckable(Prefs.isMouseMultitouch(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_multitouch")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_invert_scroll_title)
                .subtitleResId(R.string.pref_mouse_invert_scroll_desc)
                .asCheckable(Prefs.isInvertScroll(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "invert_scroll")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_switch_title)
                .subtitleResId(R.string.pref_mouse_switch_desc)
                .asCheckable(Prefs.isMouseSwitch(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_switch")));
        // Opens showScrollSpeedDialog, which stores the mouse delay as one of 0, 25 or 50.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_delay_title)
                .subtitleResId(R.string.pref_mouse_delay_desc)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        PreferenceDialogs.showScrollSpeedDialog(activity);
                    }
                }));
        // The key here is enable_pinch_zoom while the getter is isPinchZoomEnabled; a change is
        // written under that key.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_pinch_title)
                .subtitleResId(R.string.pref_mouse_pinch_desc)
                .asCheckable(Prefs.isPinchZoomEnabled(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "enable_pinch_zoom")));
        // Sensitivity is chosen on a 0 to 10 seek bar and saved only when OK is pressed.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_sensitivity_title)
                .subtitleResId(R.string.pref_mouse_sensitivity_desc)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        PreferenceDialogs.showSensitivityDialog(activity);
                    }
                }));
        // showTimeoutDialog stores the mouse scroll sensitivity, snapped to 0, 7 or 9.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_scroll_title)
                .subtitleResId(R.string.pref_mouse_scroll_desc)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        PreferenceDialogs.showTimeoutDialog(activity);
                    }
                }));
        // The switch reflects the disable-swipe preference directly, so checked means swipe is
        // disabled.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_swipe_title)
                .subtitleResId(R.string.pref_mouse_swipe_desc)
                .asCheckable(Prefs.isMouseDisableSwipe(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_disable_swipe")));
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_double_drag_title)
                .subtitleResId(R.string.pref_mouse_double_drag_desc)
                .asCheckable(Prefs.isMouseDoubleDrag(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "mouse_double_drag")));
        // Uses getActivity here where other rows use the activity field; both refer to the host
        // once the fragment is attached.
        items.add(ItemFactory.createDefaultItem()
                .setTitleResId(R.string.pref_mouse_try_title)
                .subtitleResId(R.string.pref_mouse_try_desc)
                .setClickListener(new SelectableItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(SelectableItem item) {
                        Intent launch = new Intent(getActivity(), MainActivity.class);
                        // The remote extra is set to a fixed name, not to anything chosen on this
                        // screen.
                        launch.putExtra("remote", "Calsanex.Basic Input");
                        startActivity(launch);
                    }
                }));
    }

}
