/*
 * Edits a single server entry in a form with two modes chosen by the type spinner: position 0
 * builds a TCP entry from the host, port, max port, name and key fields, and position 1 builds a
 * Bluetooth entry picked from the devices BtDeviceStore returns. onCreate sets up both spinners
 * and, when an index extra is present, loads that stored server through fillForm. Saving goes
 * through saveServer, which calls buildServer to turn the form back into a Server and then adds or
 * updates it via ServerEditor. The parallel btNames and btAddresses lists are filled once in
 * onCreate, and both fillForm and buildServer index into them.
 */
package com.Calsanex.Remote2.Activities.Servers;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.Activities.ActivityHelper;
import com.Calsanex.Remote2.ArrayIds;
import com.Calsanex.Remote2.Backend.Server;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.core.ServerEditor;
import com.Calsanex.Remote2.bluetooth.BtDevice;
import com.Calsanex.Remote2.bluetooth.BtDeviceStore;
import com.Calsanex.Remote2.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key holding the server's position in the list AppSettings.readServers returns;
     * when it is absent the form creates a new entry.
     */
    public static String INDEX_EXTRA = "Index";
    /**
     * Device names shown in the Bluetooth spinner; entry i belongs with btAddresses entry i, so
     * the two lists must always be appended together.
     */
    final ArrayList btNames = new ArrayList();
    private final ArrayList btAddresses = new ArrayList();
    private EditText portEditText;
    private Spinner typeSpinner;
    private Spinner btSpinner;
    private EditText hostEditText;
    private EditText nameEditText;
    private EditText keyEditText;
    private EditText labelEditText;
    private EditText maxPortEditText;
    /**
     * -1 marks a new server; any other value is the stored position that saveServer updates.
     */
    private int serverIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prepare runs before super.onCreate and complete runs only after the layout is set, and
        // every findViewById below depends on that layout being in place.
        ActivityHelper.prepare(this);

        super.onCreate(savedInstanceState);
        // Pan the window instead of resizing it, so the focused field stays on screen when the
        // soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(LayoutIds.server);
        ActivityHelper.complete(this);

        View tcpLayout = findViewById(IdRes.tcpLayout);
        View btLayout = findViewById(IdRes.btLayout);

        typeSpinner = (Spinner) findViewById(IdRes.typeSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, ArrayIds.serverTypes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        // When Bluetooth is unavailable both lists stay empty, so the Bluetooth spinner has no
        // items and buildServer reports that no device is chosen.
        if (AppUtils.isBluetoothAvailable()) {
            List devices = BtDeviceStore.getDevices(this);
            for (Object device1 : devices) {
                BtDevice device = (BtDevice) device1;
                btNames.add(device.name);
                btAddresses.add(device.address.toString());
            }
        }

        btSpinner = (Spinner) findViewById(IdRes.bluetoothSpinner);
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, btNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        btSpinner.setAdapter(adapter1);

        typeSpinner.setOnItemSelectedListener(new ServerTypeListener(this, tcpLayout, btLayout, this));

        hostEditText = (EditText) findViewById(IdRes.hostEdit);
        nameEditText = (EditText) findViewById(IdRes.nameEdit);
        portEditText = (EditText) findViewById(IdRes.portEdit);
        keyEditText = (EditText) findViewById(IdRes.keyEdit);
        labelEditText = (EditText) findViewById(IdRes.labelEdit);
        maxPortEditText = (EditText) findViewById(IdRes.maxPortEdit);

        // Without the options menu, the on-screen Save and Cancel bar takes its place, and both
        // buttons route to onClick.
        if (AppUtils.useOptionsMenu() == false) {
            findViewById(IdRes.buttonBar).setVisibility(View.VISIBLE);

            findViewById(IdRes.saveButton).setOnClickListener(this);
            findViewById(IdRes.cancelButton).setOnClickListener(this);
        }

        // The form is filled only after both spinners have adapters, because fillForm selects
        // positions in them; the index must lie inside the stored list or get throws.
        serverIndex = getIntent().getIntExtra(INDEX_EXTRA, -1);
        if (serverIndex > -1) {
            List servers = AppSettings.readServers(this);
            fillForm((Server) servers.get(serverIndex));
        }

        findViewById(IdRes.headerButton).setOnClickListener(new SaveClickListener(this));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppUtils.useOptionsMenu()) {
            getMenuInflater().inflate(MenuIds.server, menu);
            return true;
        }

        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.menuSave) {
            saveServer();
        } else if (id == IdRes.menuCancel) {
            finish();
        }
        return true;
    }

    /**
     * Returns null only for the Bluetooth type with no selected device, after showing a message;
     * saveServer treats null as a signal to stay on the form.
     */
    public Server buildServer() {
        Server server = new Server();
        server.label = labelEditText.getText().toString();

        switch (typeSpinner.getSelectedItemPosition()) {
            case 0:
                server.name = nameEditText.getText().toString();
                // An empty name is saved as a placeholder label rather than as an empty string.
                if (server.name.equalsIgnoreCase("")) server.name = "<Unnamed>";
                server.type = "tcp";
                // Address format: host:port,maxPort
                server.address = hostEditText.getText().toString() + ":" +
                        portEditText.getText().toString() + "," +
                        maxPortEditText.getText().toString();

                server.key = keyEditText.getText().toString();
                break;

            case 1:
                // A Spinner with no items reports -1, which is how an empty device list reaches
                // the else branch.
                int btPos = btSpinner.getSelectedItemPosition();
                if (btPos > -1) {
                    server.name = btNames.get(btPos).toString();
                    server.type = "bt";
                    server.address = (String) btAddresses.get(btPos);
                } else {
                    server = null;
                    AppUtils.showMessage(this, StringIds.noBluetoothDevice, false);
                }
                break;
        }
        return server;
    }

    public void fillForm(Server server) {
        labelEditText.setText(server.label);

        // Any type other than tcp is treated as Bluetooth.
        if (!server.type.equals("tcp")) {
            typeSpinner.setSelection(1);

            // The device is matched by name, not by address; if no name matches, the Bluetooth
            // spinner keeps its default selection.
            for (int i = 0; i < btNames.size(); i++) {
                if (((CharSequence) btNames.get(i)).equals(server.name)) {
                    btSpinner.setSelection(i);
                    return;
                }
            }
        } else {
            typeSpinner.setSelection(0);
            nameEditText.setText(server.name);
            // The address buildServer wrote, for example pc:9512,9520, is handed to AppUtils to
            // split back into the host and the two ports; the second arguments are fallback values
            // given to the parser.
            hostEditText.setText(AppUtils.parseHost(server.address, "127.0.0.1"));

            int[] ports = AppUtils.parsePorts(server.address, 9512, 9512);
            portEditText.setText(Integer.toString(ports[0]));
            maxPortEditText.setText(Integer.toString(ports[1]));

            keyEditText.setText(server.key);
        }
    }

    public void saveServer() {
        Server server;

        // Both branches build the server the same way and differ only in the store call; the
        // activity closes only when a server was actually built.
        if (serverIndex == -1) {
            server = buildServer();

            if (server != null) {
                ServerEditor.add(this, server, true);
                finish();
            }
        } else {
            server = buildServer();

            if (server != null) {
                ServerEditor.update(this, serverIndex, server, true);
                finish();
            }
        }
    }

    /**
     * This listener is registered only on the button bar, so the ids checked here are those of the
     * Save and Cancel buttons.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.saveButton) {
            saveServer();
        } else if (id == IdRes.cancelButton) {
            finish();
        }
    }
}
