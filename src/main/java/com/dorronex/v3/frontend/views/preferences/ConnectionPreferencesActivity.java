/*
 * Hosts the connection settings screen: applies the app theme before creation, inflates its
 * layout, then runs the theme's post-create and decor steps.
 */
package com.dorronex.v3.frontend.views.preferences;

import theme.ActivityTheme;

import com.dorronex.v3.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ConnectionPreferencesActivity
        extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences_connection);
        ActivityTheme.applyPostCreate(this);
        ActivityTheme.applyDecor(this);
    }

}
