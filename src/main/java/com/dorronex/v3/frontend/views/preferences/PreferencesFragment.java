package com.dorronex.v3.frontend.views.preferences;

import app.listitems.SelectableItem;

import analytics.AnalyticsEvent;
import features.Features;

import android.content.Intent;

import com.dorronex.v3.frontend.views.infrared.IRActivity;

import java.util.List;

import appearance.ThemeResolver;

/**
 * Top-level settings list; each row opens one settings screen.
 */
public class PreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleRes() {
        return 2131821879;
    }

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS;
    }

    @Override
    protected void populateItems(List items) {
        // When this is true, the integration and mouse rows are built but left out of the list.
        boolean limitedFeatures = !Features.isEnabled(activity);
        int color;
        // Icon color follows the resolved theme: one resource for DARK, the other for any other
        // theme.
        if (ThemeResolver.resolve(activity) == ThemeResolver.Theme.DARK) {
            color = 2131099786;
        } else {
            color = 2131099776;
        }
        addItem(items)
                .setIconSize(2131821443, color)
                .setTitleResId(2131821644)
                .setClickListener(new ActivityLauncher(GeneralPreferencesActivity.class));
        addItem(items)
                .setIconSize(2131821438, color)
                .setTitleResId(2131821643)
                .setClickListener(new ActivityLauncher(ConnectionPreferencesActivity.class));
        addItemUnless(limitedFeatures, items)
                .setIconSize(2131821243, color)
                .setTitleResId(2131821645)
                .setClickListener(new ActivityLauncher(IntegrationPreferencesActivity.class));
        addItem(items)
                .setIconSize(2131821360, color)
                .setTitleResId(2131821646)
                .setClickListener(new ActivityLauncher(IRActivity.class));
        addItemUnless(limitedFeatures, items)
                .setIconSize(2131821195, color)
                .setTitleResId(2131821692)
                .setClickListener(new ActivityLauncher(MousePreferencesActivity.class));
        addItem(items)
                .setIconSize(2131820838, color)
                .setTitleResId(2131821649)
                .setClickListener(new ActivityLauncher(PowerPreferencesActivity.class));
        addItem(items)
                .setIconSize(2131820937, color)
                .setTitleResId(2131821648)
                .setClickListener(new ActivityLauncher(OtherPreferencesActivity.class));
    }

    /**
     * Opens its target activity with request code 3. Each row gets its own launcher holding one
     * target class.
     */
    private class ActivityLauncher implements SelectableItem.OnItemClickListener {
        private Class activityClass;

        public ActivityLauncher(Class activityClass) {
            this.activityClass = activityClass;
        }

        private void launchActivity(Class activityClass) {
            Intent intent = new Intent(activity, activityClass);
            startActivityForResult(intent, 3);
        }

        @Override
        public void onItemClick(SelectableItem item) {
            launchActivity(activityClass);
        }
    }
}
