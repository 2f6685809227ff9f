/*
 * Upgrade screen that passes an optional "campaign" extra from the launching intent to
 * LicenseManager.requestUpgrade when the upgrade button is tapped. The license manager connects in
 * onCreate and is refreshed on every resume.
 */
package com.dorronex.v3.frontend.views;

import licensing.LicenseManager;
import licensing.LicenseManagerListener;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorronex.v3.R;

import theme.ActivityTheme;

public class UpgradeActivity extends AppCompatActivity implements LicenseManagerListener.StatusListener {

    LicenseManager licenseManager;
    /**
     * Stays null when the intent has no "campaign" extra and is passed on as is.
     */
    String campaign = null;

    @Override
    public void onLicenseStatusChanged(int i) {
        new StringBuilder().append("onLicenseStatusChanged: ").append(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        ActivityTheme.applyDecor(this);

        if (getIntent() != null && getIntent().hasExtra("campaign")) {
            campaign = getIntent().getStringExtra("campaign");
        }

        // Must exist before the click listener runs, because onClick calls requestUpgrade on it.
        licenseManager = new LicenseManager(this, this);
        licenseManager.connect();

        findViewById(R.id.id_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                licenseManager.requestUpgrade(campaign);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        licenseManager.refresh();
    }
}
