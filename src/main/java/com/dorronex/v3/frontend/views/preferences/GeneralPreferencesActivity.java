/*
 * Hosts the general settings screen and rebuilds itself when a ConfigurationChangedEvent arrives
 * on the default EventBus, the event GeneralPreferencesFragment posts after the fullscreen or
 * tablet menu switch changes. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.dorronex.v3.frontend.views.preferences;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.events.ConfigurationChangedEvent;
import theme.ActivityTheme;

import com.dorronex.v3.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GeneralPreferencesActivity
        extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences_general);
        ActivityTheme.applyPostCreate(this);
        ActivityTheme.applyDecor(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConfigurationChange(ConfigurationChangedEvent event){
        // recreate reruns onCreate, so the theme and layout are applied again with the new
        // settings.
        recreate();
    }

}
