/*
 * Lists servers discovered by a ServerScanner and lets the user pick one to store and connect to.
 * The scanner runs only while the activity is resumed: onResume starts it and posts the scan
 * runnable at once, and onPause cancels any pending post and stops it. Each onServerFound callback
 * appends to the adapter backed by scanResults. A tap either saves the server directly or first
 * shows a prompt dialog when the server is flagged as needing one.
 */
package com.Calsanex.Remote2.Activities.Servers;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.Activities.ActivityHelper;
import com.Calsanex.Remote2.Backend.Server;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.core.ServerEditor;
import com.Calsanex.Remote2.util.ScanListener;
import com.Calsanex.Remote2.util.ServerScanner;

import java.util.ArrayList;
import java.util.List;

public class ServerScanActivity extends ListActivity implements AdapterView.OnItemClickListener, ScanListener {
    ServerScanner scanner;
    ArrayAdapter resultAdapter;
    private Handler handler;
    private ListView listView;
    private ArrayList scanResults;
    /**
     * Posted on handler by scheduleScan; the same instance must be used so that removeCallbacks in
     * onPause can cancel it.
     */
    private Runnable scanRunnable = new ScanRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepare(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.serverScan);
        ActivityHelper.complete(this);

        scanner = new ServerScanner(this, this);

        handler = new Handler();

        scanResults = new ArrayList();
        // scanResults is the adapter's backing list, so found servers are added through the
        // adapter, which also refreshes the list view.
        resultAdapter = new ServerListAdapter(this, LayoutIds.serverItem, scanResults);

        setListAdapter(resultAdapter);

        listView = getListView();
        listView.setOnItemClickListener(this);

        findViewById(IdRes.headerButton).setOnClickListener(new CancelScanListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        scanner.start();
        scheduleScan(0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Remove the pending post before stopping, so no queued scan runnable fires after the
        // scanner has stopped.
        handler.removeCallbacks(scanRunnable);
        scanner.stop();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.serverScan, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item triggers an immediate rescan, whatever its id.
        scheduleScan(0);
        return true;
    }

    private void scheduleScan(long delay) {
        handler.postDelayed(scanRunnable, delay);
    }

    @Override
    public void onServerFound(Server server) {
        resultAdapter.add(server);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Server server = (Server) resultAdapter.getItem(position);

        if (server.needsPrompt) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View renameView = inflater.inflate(LayoutIds.serverPrompt, null);

            new AlertDialog.Builder(this)
                    .setTitle(StringIds.serverPromptTitle)
                    .setView(renameView)
                    .setPositiveButton(StringIds.ok, new RenameServerListener(this, renameView, server))
                    .setNegativeButton(StringIds.cancel, new ItemCancelListener(this, server))
                    .show();
        } else {
            chooseServer(server);
        }
    }

    /**
     * Appends to the stored list without checking for an existing entry, so choosing the same
     * server twice stores it twice; it then connects and closes the activity.
     */
    final void chooseServer(Server server) {
        List servers = AppSettings.readServers(this);
        servers.add(server);
        AppSettings.writeServers(this, servers);

        ServerEditor.connect(this, server);

        finish();
    }
}
