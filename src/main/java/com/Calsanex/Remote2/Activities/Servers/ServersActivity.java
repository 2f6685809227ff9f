/*
 * Shows the stored servers and acts as the hub for connecting to, adding, editing and deleting
 * them. The adapter wraps the servers list, and reloadServers refills it from AppSettings in
 * onCreate and again in onResume, so changes made in ServerActivity or ServerScanActivity appear
 * on return. Adapter positions therefore equal indices into the stored list, which lets
 * context-menu positions be passed straight to ServerEditor and to ServerActivity's index extra.
 * Actions come from the options menu, or from an Add/Delete button bar when that menu is not used.
 */
package com.Calsanex.Remote2.Activities.Servers;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.Activities.ActivityHelper;
import com.Calsanex.Remote2.ArrayIds;
import com.Calsanex.Remote2.Backend.Server;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.core.Analytics;
import com.Calsanex.Remote2.core.ServerEditor;
import com.Calsanex.Remote2.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServersActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Backing list of adapter; it is changed only through adapter.clear and adapter.add, so the
     * view stays in step with it.
     */
    private ArrayList servers;
    private ArrayAdapter adapter;
    private ListView listView;

    private Button addButton;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepare(this);
        super.onCreate(savedInstanceState);
        // Analytics is started here and stopped in onDestroy, so the two calls span the activity's
        // lifetime.
        Analytics.start((Context) this);

        setContentView(LayoutIds.servers);
        ActivityHelper.complete(this);

        servers = new ArrayList();
        adapter = new ServerListAdapter(this, LayoutIds.serverItem, servers);
        setListAdapter(adapter);
        reloadServers();

        listView = getListView();
        listView.setOnItemClickListener(this);

        if (AppUtils.useOptionsMenu() == false) {
            findViewById(IdRes.buttonBar).setVisibility(View.VISIBLE);

            addButton = (Button) findViewById(IdRes.addButton);
            addButton.setOnClickListener(this);

            deleteButton = (Button) findViewById(IdRes.deleteButton);
            deleteButton.setOnClickListener(this);
        }

        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        findViewById(IdRes.headerButton).setOnClickListener(new CloseClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        reloadServers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Analytics.stop();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppUtils.useOptionsMenu()) {
            getMenuInflater().inflate(MenuIds.servers, menu);
            return true;
        }

        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == IdRes.menuAdd) {
            showAddDialog();
        } else if (id == IdRes.menuDelete) {
            deleteSelected();
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getMenuInflater().inflate(MenuIds.serverContext, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row that was long-pressed; it doubles as the stored index because
        // the adapter mirrors the order readServers returns.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int id = item.getItemId();
        if (id == IdRes.menuConnect) {
            Server server = (Server) adapter.getItem(info.position);
            ServerEditor.connect(this, server);
            finish();
        } else if (id == IdRes.menuEdit) {
            editServer(info.position);
        } else if (id == IdRes.menuDelete) {
            deleteServer(info.position);
        }

        return true;
    }

    private void reloadServers() {
        // Clearing first keeps the list from gaining duplicates each time the activity resumes.
        adapter.clear();

        List servers = AppSettings.readServers(this);
        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            adapter.add(server);
        }
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Server server = (Server) adapter.getItem(position);

        ServerEditor.connect(this, server);
        finish();
    }

    public void onClick(View view) {
        // Buttons are compared by identity; when the options menu is used they stay null and this
        // listener is never attached.
        if (view == addButton) {
            showAddDialog();
        } else if (view == deleteButton) {
            deleteSelected();
        }
    }

    private void showAddDialog() {

        new AlertDialog.Builder(this)
                .setTitle(StringIds.addServer)
                .setItems(ArrayIds.addOptions, new ConnectionTypeListener(this))
                .show();
    }

    final void startScan() {
        Intent intent = new Intent(this, ServerScanActivity.class);
        startActivity(intent);
    }

    final void startManualEntry() {
        Intent intent = new Intent(this, ServerActivity.class);
        startActivity(intent);
    }

    private void editServer(int index) {
        Intent intent = new Intent(this, ServerActivity.class);
        // ServerActivity reads this position back, loads that entry for editing, and updates the
        // same index on save.
        intent.putExtra(ServerActivity.INDEX_EXTRA, index);
        startActivity(intent);
    }

    final void deleteServer(int index) {
        ServerEditor.remove(this, index);
        // The list is reloaded right away because the positions of the remaining rows shift after
        // a removal.
        reloadServers();
    }

    private void deleteSelected() {
        List servers = AppSettings.readServers(this);

        // Names are taken in stored order, so checkbox c corresponds to stored index c.
        CharSequence[] values = new CharSequence[servers.size()];
        for (int c = 0; c < servers.size(); c++) {
            values[c] = ((Server) servers.get(c)).name;
        }
        // One flag per server, all false to start; the same array instance is passed to both the
        // selection listener and the confirm listener.
        boolean[] selected = new boolean[values.length];

        new AlertDialog.Builder(this)
                .setTitle(StringIds.deleteServers)
                .setMultiChoiceItems(values, null, new DeleteSelectionListener(this, selected))
                .setNeutralButton(StringIds.ok, new DeleteConfirmListener(this, selected))
                .show();
    }
}
