package com.dorronex.v3.frontend.views.select;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import theme.ActivityTheme;

/**
 * Hosts {@link SelectRemotesFragment}, where the user picks the remotes the home list shows.
 */
public class SelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SelectRemotesFragment()).commit();
        }
        ActivityTheme.applyDecor(this);
        ActivityTheme.applyPostCreate(this);
    }
}
