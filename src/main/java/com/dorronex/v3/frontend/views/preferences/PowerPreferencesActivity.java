/*
 * Applies the theme before super.onCreate, then sets the power-settings layout and applies decor
 * and post-create styling after it.
 */
package com.dorronex.v3.frontend.views.preferences;

import theme.ActivityTheme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.dorronex.v3.R;

public class PowerPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences_power);
        ActivityTheme.applyDecor(this);
        ActivityTheme.applyPostCreate(this);
    }

}
