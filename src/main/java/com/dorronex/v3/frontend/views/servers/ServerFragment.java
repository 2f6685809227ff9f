/*
 * Edits or adds one saved connection, which is either a network server or a paired Bluetooth
 * device picked from a spinner. onCreateView inflates the layout, fills the device lists from
 * SocketHelper.discover, switches the two sub-layouts from the type spinner, and reads EXTRA_INDEX
 * from the launching intent to choose between adding (-1) and editing. When editing, fillForm
 * copies the stored entry into the fields; saving goes through buildServerFromForm and then
 * Accounts.add or Accounts.update, and closes the activity. The entry's host value holds its type:
 * "tcp" for network servers, "bt" for Bluetooth.
 */
package com.dorronex.v3.frontend.views.servers;

import app.accounts.Accounts;
import app.bluetooth.SocketEntry;
import app.bluetooth.SocketHelper;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.session.ConnectionInfo;
import app.util.AppUtil;
import app.util.NetUtils;
import app.util2.Prefs;

import com.dorronex.v3.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ServerFragment extends Fragment
   implements View.OnClickListener {
   /**
    * Intent extra key carrying the list index of the entry to edit; if the extra is absent, a new
    * entry is being added.
    */
   public static String        EXTRA_INDEX = "Index";
   private Activity            activity;
   private View                rootView;

   private Spinner             typeSpinner;
   private EditText            hostField, nameField, portField, passwordField, addressPortField, secondPortField, addressHostField, keyField;

   private Spinner             btDeviceSpinner;

   /**
    * -1 means adding a new entry; any other value is the position in Prefs.getHostList being
    * edited.
    */
   private int                 serverIndex = -1;

   /**
    * Parallel lists filled in onCreateView: index i in both refers to the same paired device, and
    * btDeviceNames also backs the device spinner, so a spinner position indexes straight into
    * btDeviceAddresses.
    */
   private final ArrayList     btDeviceNames     = new ArrayList();
   private final ArrayList     btDeviceAddresses = new ArrayList();

   /**
    * Both branches build the entry the same way. A null result (no Bluetooth device chosen) leaves
    * the form open, with the toast already shown; otherwise the entry is added or replaces the one
    * at serverIndex, and the activity finishes.
    */
   public void saveServer() {
      ConnectionInfo server;
      if (serverIndex == -1) {
         // Get a server from the form.
         server = buildServerFromForm();
         // If it's null, something went wrong.
         if (server == null) { return; }
         Accounts.add(activity, server, true);
         activity.finish();
      } else {
         // Get a server from the form.
         server = buildServerFromForm();
         // If it's null, something went wrong.
         if (server == null) { return; }
         Accounts.update(activity, serverIndex, server, true);
         activity.finish();
      }
   }

   public void fillForm(ConnectionInfo server) {
      addressPortField.setText(server.label);
      if (server.host.equals("tcp")) {
         typeSpinner.setSelection(0);
         nameField.setText(server.name);
         hostField.setText(NetUtils.parseHost(server.address, "127.0.0.1"));
         final int[] ports = NetUtils.parseIntPair(server.address, 9512, 9512);
         portField.setText(Integer.toString(ports[0]));
         secondPortField.setText(Integer.toString(ports[1]));
         passwordField.setText(server.port);
         keyField.setText(server.user);
      } else {
         // Any type other than "tcp" is shown as Bluetooth; the device spinner moves to the first
         // paired device whose name equals the stored name, and stays put if none matches.
         typeSpinner.setSelection(1);
         for (int f = 0; f < btDeviceNames.size(); f++) {
            if (((CharSequence) btDeviceNames.get(f)).equals(server.name)) {
               btDeviceSpinner.setSelection(f);
               break;
            }
         }
      }
   }

   /**
    * Reads the form into a new entry; the position of the type spinner decides which fields are
    * used.
    */
   public ConnectionInfo buildServerFromForm() {
      final ConnectionInfo server = new ConnectionInfo();

      final String address = addressHostField.getText().toString(), label = addressPortField.getText().toString();
      // The optional host text prefixes the label: host "office" and label "Den" give
      // "office:Den", while an empty host leaves just "Den".
      if (address.equals("")) {
         server.label = label;
      } else {
         server.label = address + ":" + label;
      }

      // 0: network server, 1: bluetooth device
      final int type = typeSpinner.getSelectedItemPosition();
      if (type == 0) {
         server.name = nameField.getText().toString();
         if (server.name.equalsIgnoreCase("")) {
            server.name = "Unnamed";
         }
         server.host = "tcp";
         server.address = hostField.getText().toString() + ":" + portField.getText().toString() + "," + secondPortField.getText().toString();
         // The password text goes into the port field and the key text into user, matching where
         // fillForm reads them from.
         server.port = passwordField.getText().toString();
         server.user = keyField.getText().toString();
      } else if (type == 1) {
         // -1: No item selected
         final int s = btDeviceSpinner.getSelectedItemPosition();
         // Position -1 means no device is chosen, so the user is told and null is returned, which
         // makes saveServer stop.
         if (s > -1) {
            server.name = btDeviceNames.get(s).toString();
            server.host = "bt";
            server.address = (String) btDeviceAddresses.get(s);
         } else {
            AppUtil.showToast(activity, R.string.please_select_bluetooth_device, false);
            return null;
         }
      }
      return server;
   }

   @Override
   public void onAttach(final Context context) {
      super.onAttach(context);
      activity = requireActivity();
      activity.setTitle(R.string.manage_servers);
      setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
      inflater.inflate(R.menu.server, menu);
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      // Empty the container layout.
      if (container != null) {
         // Clears the container before inflating, so the previous content is dropped instead of
         // stacking under this form.
         container.removeAllViews();
      }
      rootView = inflater.inflate(R.layout.server_activity, container, false);
      final Context context = activity;
      final View tcpLayout = rootView.findViewById(R.id.serverLayout);
      final View btLayout = rootView.findViewById(R.id.bluetoothLayout);

      typeSpinner = (Spinner) rootView.findViewById(R.id.typeSpinner);
      final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.server_types, android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      typeSpinner.setAdapter(adapter);

      // Only devices that are paired when the view is created are listed; the lists are cleared
      // first so a recreated view does not duplicate entries.
      final List<SocketEntry> pairedDevices = SocketHelper.discover(context);
      btDeviceNames.clear();
      btDeviceAddresses.clear();
      for (SocketEntry btDevice : pairedDevices) {
         btDeviceNames.add(btDevice.name);
         btDeviceAddresses.add(btDevice.address.toString());
      }
      btDeviceSpinner = (Spinner) rootView.findViewById(R.id.deviceSpinner);
      final ArrayAdapter<String> btDeviceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, btDeviceNames);
      btDeviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      btDeviceSpinner.setAdapter(btDeviceAdapter);

      // Position 0 shows the network fields and position 1 the Bluetooth fields; choosing
      // Bluetooth with no paired devices asks the user to pair one.
      typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
            final int doSetup = i == 0 ? View.VISIBLE : View.GONE;
            // Set the correct visibility
            tcpLayout.setVisibility(doSetup);
            btLayout.setVisibility(i == 1 ? View.VISIBLE : View.GONE);

            // If needed, prompt the user to pair a BT device
            if (i == 1 && btDeviceNames.size() == 0) {
               AppUtil.showToast(context, R.string.please_pair_bluetooth_device, true);
            }
         }

         @Override
         public void onNothingSelected(final AdapterView<?> adapterView) {
         }
      });

      hostField = (EditText) rootView.findViewById(R.id.host);
      nameField = (EditText) rootView.findViewById(R.id.name);
      portField = (EditText) rootView.findViewById(R.id.port);
      passwordField = (EditText) rootView.findViewById(R.id.password);
      addressPortField = (EditText) rootView.findViewById(R.id.txtLabel);
      secondPortField = (EditText) rootView.findViewById(R.id.secondPort);
      addressHostField = (EditText) rootView.findViewById(R.id.txtHost);
      keyField = (EditText) rootView.findViewById(R.id.key);

      // Must come after the field lookups above, because fillForm writes into those fields; the
      // index is used directly against the stored host list.
      serverIndex = activity.getIntent().getIntExtra(EXTRA_INDEX, -1);
      if (serverIndex > -1) {
         fillForm((ConnectionInfo) Prefs.getHostList(activity).get(serverIndex));
      }
      return rootView;
   }

   /**
    * Every menu item is reported as handled, including ones not matched here.
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      switch (item.getItemId()) {
         case R.id.item_cancel:
            activity.finish();
            break;
         case R.id.item_done:
            saveServer();
            break;
      }
      return true;
   }

   @Override
   public void onClick(final View view) {
      switch (view.getId()) {
         case R.id.cancelButton:
            activity.finish();
            break;
         case R.id.saveButton:
            saveServer();
            break;
      }
   }

   /**
    * The analytics event depends only on whether the extra is present, not on its value.
    */
   @Override
   public void onResume() {
      super.onResume();
      if (activity.getIntent().hasExtra(EXTRA_INDEX)) {
         Analytics.track(activity, AnalyticsEvent.SERVER_EDIT);
      } else {
         Analytics.track(activity, AnalyticsEvent.SERVER_ADD);
      }
   }
}
