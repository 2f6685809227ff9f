/*
 * Top-level settings menu in which each row opens one settings activity through ActivityLauncher.
 * The icon colour follows the resolved theme. The integration and mouse rows are left out when
 * Features reports the feature set as disabled, so their screens cannot be reached from here.
 */
package com.dorronex.v3.frontend.views.preferences;

import app.listitems.SelectableItem;

import analytics.AnalyticsEvent;
import features.Features;

import android.content.Intent;

import com.dorronex.v3.frontend.views.infrared.IRActivity;
import com.dorronex.v3.R;

import java.util.List;

import appearance.ThemeResolver;

public class PreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return R.string.pref_title_settings;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS;
    }

    @Override
    protected void populateItems(List items) {
        // True when Features is not enabled; addItemUnless then drops the row, so the menu shows
        // five rows instead of seven.
        boolean limitedFeatures = !Features.isEnabled(activity);
        int color;
        // Only the dark theme gets the dedicated icon colour; every other theme uses the remote
        // icon colour.
        if (ThemeResolver.resolve(activity) == ThemeResolver.Theme.DARK) {
            color = R.color.pref_icon_color_dark;
        } else {
            color = R.color.remote_icon_color;
        }
        addItem(items)
                .setIconSize(R.string.pref_glyph_general, color)
                .setTitleResId(R.string.pref_row_general)
                .setClickListener(new ActivityLauncher(GeneralPreferencesActivity.class));
        addItem(items)
                .setIconSize(R.string.pref_glyph_connection, color)
                .setTitleResId(R.string.pref_row_connection)
                .setClickListener(new ActivityLauncher(ConnectionPreferencesActivity.class));
        addItemUnless(limitedFeatures, items)
                .setIconSize(R.string.pref_glyph_integration, color)
                .setTitleResId(R.string.pref_row_integration)
                .setClickListener(new ActivityLauncher(IntegrationPreferencesActivity.class));
        addItem(items)
                .setIconSize(R.string.pref_glyph_ir, color)
                .setTitleResId(R.string.pref_row_ir)
                .setClickListener(new ActivityLauncher(IRActivity.class));
        addItemUnless(limitedFeatures, items)
                .setIconSize(R.string.pref_glyph_mouse, color)
                .setTitleResId(R.string.pref_row_mouse)
                .setClickListener(new ActivityLauncher(MousePreferencesActivity.class));
        addItem(items)
                .setIconSize(R.string.pref_glyph_power, color)
                .setTitleResId(R.string.pref_row_power)
                .setClickListener(new ActivityLauncher(PowerPreferencesActivity.class));
        addItem(items)
                .setIconSize(R.string.pref_glyph_other, color)
                .setTitleResId(R.string.pref_row_other)
                .setClickListener(new ActivityLauncher(OtherPreferencesActivity.class));
    }

    /**
     * Opens the given activity class from the fragment's host when its row is clicked.
     */
    private class ActivityLauncher implements SelectableItem.OnItemClickListener {
        private Class activityClass;

        public ActivityLauncher(Class activityClass) {
            this.activityClass = activityClass;
        }

        private void launchActivity(Class activityClass) {
            Intent intent = new Intent(activity, activityClass);
            // Started for a result with request code 3, so any reply comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 3);
        }

        @Override
        public void onItemClick(SelectableItem item) {
            launchActivity(activityClass);
        }
    }
}
