package com.dorronex.v3.frontend.views.preferences;

import theme.ActivityTheme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OtherPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base theme goes in before super.onCreate; window style and defaults follow
        // setContentView. Keep this order.
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(2131493012);
        ActivityTheme.applyDecor(this);
        ActivityTheme.applyPostCreate(this);
    }

}
