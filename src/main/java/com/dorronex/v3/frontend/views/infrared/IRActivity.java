package com.dorronex.v3.frontend.views.infrared;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dorronex.v3.R;

import theme.ActivityTheme;

/**
 * Hosts IRFragment, the infrared screen opened from the settings list.
 */
public class IRActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir);
        ActivityTheme.applyDecor(this);
        ActivityTheme.applyPostCreate(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
