package com.dorronex.v3.frontend.views;

import app.utils.DialogHelper;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorronex.v3.R;

import theme.ActivityTheme;

/**
 * In-house promotion. The remote screen of an app without the full version opens it at most once
 * an hour; it offers the subscription screen or closes.
 */
public class InhouseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_inhouse_subscribe) {
            DialogHelper.startSubscriptionActivity(this);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inhouse);
        ActivityTheme.applyDecor(this);

        findViewById(R.id.id_inhouse_subscribe).setOnClickListener(this);
        findViewById(R.id.id_inhouse_close).setOnClickListener(this);
    }
}
