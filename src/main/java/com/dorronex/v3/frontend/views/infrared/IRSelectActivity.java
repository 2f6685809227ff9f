package com.dorronex.v3.frontend.views.infrared;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.Preferences;
import com.dorronex.v3.frontend.UpgradePrompt;
import com.dorronex.v3.frontend.infrared.IRDevice;
import com.dorronex.v3.frontend.infrared.IRManager;
import com.dorronex.v3.frontend.infrared.learning.DeviceListener;
import com.dorronex.v3.frontend.views.ViewsUtil;
import com.dorronex.v3.license.LicenseUtil;

import java.util.ArrayList;

/**
 * Lists the IR devices that are found and stores the one the user picks.
 */

public class IRSelectActivity
        extends ActionBarActivity
        implements AdapterView.OnItemClickListener, DeviceListener {

    private ListView deviceList;
    private ArrayAdapter adapter;
    private ArrayList devices;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewsUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_select);
        ViewsUtil.initActionBar(this);
        ViewsUtil.enableHomeButton(this);

        // The adapter wraps this same list, so every change to it must be followed by
        // notifyDataSetChanged.
        devices = new ArrayList<IRDevice>();
        adapter = new DeviceListAdapter(this, this, R.layout.list_item_simple, devices);
        deviceList = (ListView) findViewById(R.id.list);
        deviceList.setOnItemClickListener(this);
        deviceList.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.ir_no_devices);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume clears the list and restarts discovery, so devices found before a pause are
        // not kept.
        devices.clear();
        refreshList();

        IRManager.findDevices(this);

        // The license check runs after discovery has already been started.
        if (!LicenseUtil.isFullVersion(this)) {
            UpgradePrompt.showFullVersionRequired(this);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        IRDevice device = (IRDevice) devices.get(position);
        // The choice is stored as the device's toString form and reloaded through IRManager. The
        // caller reads it from there, not from the result intent, which carries no data.
        Preferences.setIrDevice(this, device.toString());
        IRManager.loadSelectedDevice(this);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onDeviceFound(IRDevice device) {
        // The empty-list text is hidden once the first device arrives.
        emptyView.setVisibility(View.INVISIBLE);
        devices.add(device);
        adapter.notifyDataSetChanged();
    }
}
