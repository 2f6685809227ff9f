/*
 * Hosts the top-level settings layout with an up button, and recreates itself whenever a
 * ConfigurationChangedEvent arrives, so theme, orientation or layout picks take effect. It
 * registers on the default EventBus in onCreate and unregisters in onDestroy, which ties the
 * subscription to the activity's lifetime.
 */
package com.dorronex.v3.frontend.views.preferences;

import org.greenrobot.eventbus.Subscribe;
import app.events.ConfigurationChangedEvent;
import org.greenrobot.eventbus.EventBus;
import theme.ActivityTheme;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import com.dorronex.v3.R;

public class PreferencesActivity extends AppCompatActivity {

    @Subscribe
    public void onConfigurationChanged(ConfigurationChangedEvent event) {
        // Recreating runs onCreate again, so the theme and layout are applied afresh.
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        ActivityTheme.applyDecor(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // hit when the home button is tapped
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent declared for this activity instead of just finishing it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
