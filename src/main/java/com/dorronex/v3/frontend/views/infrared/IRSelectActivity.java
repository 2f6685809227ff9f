package com.dorronex.v3.frontend.views.infrared;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calsanex.Remote.R;
import app.utils.DialogHelper;
import discovery.IrResult;
import features.Features;
import ir.ConnectionManager;
import irevents.ProviderCallback;
import theme.ActivityTheme;

import java.util.ArrayList;

/**
 * Lists the IR devices that are found and stores the one the user picks.
 */

public class IRSelectActivity
        extends AppCompatActivity
        implements AdapterView.OnItemClickListener, ProviderCallback {

    private ListView deviceList;
    private ArrayAdapter adapter;
    private ArrayList devices;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_select);
        ActivityTheme.applyDecor(this);
        ActivityTheme.applyPostCreate(this);

        // The adapter wraps this same list, so every change to it must be followed by
        // notifyDataSetChanged.
        devices = new ArrayList<IrResult>();
        adapter = new DeviceListAdapter(this, this, R.layout.list_item_simple, devices);
        deviceList = (ListView) findViewById(R.id.list);
        deviceList.setOnItemClickListener(this);
        deviceList.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.ir_no_devices);
        ConnectionManager.getInstance(this).addProviderCallback(this);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume clears the list and has the drivers look again; the devices found so far are
        // listed again at once, later ones arrive through onProvidersChanged.
        devices.clear();
        emptyView.setVisibility(View.VISIBLE);
        refreshList();

        for (IrResult device : ConnectionManager.getInstance(this).getSavedCodes()) {
            onProvidersChanged(device);
        }

        // The license check runs after discovery has already been started.
        if (!Features.isLicensed(this)) {
            DialogHelper.startSubscriptionActivity(this);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ConnectionManager.getInstance(this).removeProviderCallback(this);
        super.onDestroy();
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

        IrResult device = (IrResult) devices.get(position);
        // The choice is stored by the IR manager (pref default_ir_device). The caller reads it from
        // there, not from the result intent, which carries no data.
        ConnectionManager.getInstance(this).select(device);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onProvidersChanged(IrResult device) {
        // The empty-list text is hidden once the first device arrives.
        emptyView.setVisibility(View.INVISIBLE);
        devices.add(device);
        adapter.notifyDataSetChanged();
    }
}
