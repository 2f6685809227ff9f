/*
 * Shows the saved connections as a radio group whose checked entry is the active host, followed by
 * servers found on the network and paired Bluetooth devices. onStart creates the broadcast poller
 * and handler; onResume starts the poller, resets the list of discovered entries and starts the
 * Bluetooth scan; onPause stops both the poller and the repeating probe. Discovered entries arrive
 * through onDeviceFound and onBluetoothDevicesFound, and the latter also starts refreshRunnable,
 * which sends a probe every 3 seconds. Tapping a discovered entry saves it, long-pressing a saved
 * one opens an edit/delete action bar, and adding, bulk deleting and selecting a host each post a
 * ServersUpdatedEvent.
 */
package com.dorronex.v3.frontend.views.servers;

import app.accounts.Accounts;
import app.bluetooth.SocketEntry;
import app.bluetooth.SocketHelper;
import app.events.ServersUpdatedEvent;
import app.session.ConnectionInfo;
import app.util2.Prefs;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.listitems.EmptyItem;
import app.listitems.ItemFactory;
import app.listitems.ItemListFragment;
import app.listitems.RadioGroupManager;
import app.listitems.SelectableItem;
import app.remote.BroadcastDiscovery;

import com.dorronex.v3.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import org.greenrobot.eventbus.EventBus;

/**
 * An {@link ItemListFragment} subclass, which lists and manages the hosts
 * that will be available to connect from the main menu. The
 * actual logic to edit a host is stored in {@link ServerActivity} and
 * {@link ServerFragment}.
 */
public class ServersFragment extends ItemListFragment implements BroadcastDiscovery.Listener {
    // Currently selected server item's view, we need to set it to be selected.
    private View selectedView = null;
    // Currently selected server item's index.
    private int selectedIndex = 0;

    /**
     * Entries found by discovery in this session; replaced with an empty list on each onResume and
     * shown in the second section built by populateItems.
     */
    private ArrayList serverList;
    private Activity activity;
    // Long click action bar
    private ActionMode actionMode;

    /**
     * Both are created in onStart and then used by onResume, onPause and refreshRunnable.
     */
    private BroadcastDiscovery statusPoller;
    private Handler handler;

    /**
     * Created once in the constructor; its callback passes its result on to
     * onBluetoothDevicesFound.
     */
    private final SocketHelper.Scanner bluetoothScanner;

    public ServersFragment() {
        super(R.layout.server_list);
        final ServersFragment fragment = this;
        bluetoothScanner = new SocketHelper.Scanner(this, (found) -> fragment.onBluetoothDevicesFound(found));
    }

    /**
     * Stores the entry as a new saved connection, tells other listeners through the event bus,
     * then rebuilds the list.
     */
    private void saveAndRefresh(ConnectionInfo entry) {
        Accounts.add(activity, entry, true);
        notifyChanged();
        refreshItems();
    }

    /**
     * Only entries flagged selected get the label dialog, and its host field is hidden for entries
     * that are not trusted. Confirming with host "office" and label "Den" stores "office:Den", an
     * empty host stores the label alone, and cancel saves nothing.
     */
    private void promptForName(final ConnectionInfo entry) {
        if (entry.selected) {
            // Setup the input label dialog.
            final View labelView = LayoutInflater.from(activity).inflate(R.layout.wifi_label_layout, null);
            if (!entry.trusted) {
                labelView.findViewById(R.id.txtHost).setVisibility(View.GONE);
            }
            new AlertDialog.Builder(activity)
              .setTitle(R.string.please_enter_label)
              .setView(labelView)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int i) {
                      String label = ((EditText) (labelView.findViewById(R.id.txtLabel))).getText().toString();
                      String host = ((EditText) (labelView.findViewById(R.id.txtHost))).getText().toString();
                      if (!host.equals("")) {label = host + ":" + label;}
                      entry.label = label;
                      saveAndRefresh(entry);
                  }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                  }
              }).show();
        } else {
            saveAndRefresh(entry);
        }
    }

    /**
     * Type "bt" (in any case) gets the Bluetooth icon; every other type gets the not-found icon.
     */
    private int iconFor(ConnectionInfo entry) {
        if (entry.host.equalsIgnoreCase("bt")) {
            return R.drawable.server_bluetooth;
        }
        return R.drawable.server_not_found;
    }

    /**
     * Appends each currently paired device as a "bt" entry built from its name and address, with
     * empty strings for the rest, without the contains check that onDeviceFound applies; it then
     * redraws the list and starts the periodic probe.
     */
    private void onBluetoothDevicesFound(boolean request) {
        for (SocketEntry device : SocketHelper.discover(activity)) {
            final ConnectionInfo entry = new ConnectionInfo(device.name.toString(), "", "bt", device.address.toString(), "", "");
            serverList.add(entry);
        }
        refreshItems();
        refreshRunnable.run();
    }

    /**
     * Contextual action bar opened by a long press; it acts on selectedIndex, the position in the
     * saved list recorded by the long-click listener.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Creates the action mode menu.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.server_list_action, menu);
            return true;
        }

        // Prepares the action mode; nothing changes.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        // Handles a click on an action item.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_edit:
                    // Edit a top level host.
                    startActivity(new Intent(activity, ServerActivity.class).putExtra(ServerFragment.EXTRA_INDEX, selectedIndex));
                    mode.finish();
                    return true;
                // Removes the saved entry at selectedIndex, closes the bar and rebuilds the list.
                case R.id.item_delete:
                    // Delete it.
                    Accounts.remove(activity, selectedIndex);
                    mode.finish();
                    refreshItems();
                    break;
            }
            return false;
        }

        // Called when the action mode is closed.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets the next long press open a new bar.
            actionMode = null;
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // First run is started from onBluetoothDevicesFound; each run sends one discovery
            // probe.
            statusPoller.sendProbe();
            // Reposts itself, so the probe repeats until onPause removes the callback.
            handler.postDelayed(refreshRunnable, 3000);
        }
    };

    /**
     * Displays a dialog with the names of all saved servers with checkboxes to delete
     */
    private void showDeleteDialog() {
        // Get names of all saved servers
        final CharSequence[] remoteNames = Accounts.getNames(activity);
        // Array of booleans to store items that are selected by the user
        final boolean[] checked = new boolean[remoteNames.length];
        new AlertDialog.Builder(activity).setTitle(R.string.manage_selected_remotes).setMultiChoiceItems(remoteNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Store the items in our boolean array
                checked[which] = isChecked;
            }
        }).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each removal shifts later entries down by one, and offset corrects for that:
                // with boxes 0 and 2 checked, remove(0) runs first, and the old entry 2 is then
                // removed at index 1.
                int offset = 0;
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        Accounts.remove(activity, i - offset);
                        offset++;
                    }
                }
                // Dismiss dialog when completed
                dialog.dismiss();
                refreshItems();
                // And notify everything else of a change
                notifyChanged();
            }
        }).show();
    }

    private void notifyChanged() {
        final ServersUpdatedEvent event = new ServersUpdatedEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public void populateItems(ArrayList items) {
        items.clear();
        items.add(ItemFactory.createHeaderItem().setTextResId(R.string.servers_activehost));

        List servers = Prefs.getHostList(activity);
        if (servers.size() == 0) {
            items.add(ItemFactory.createDefaultItem().setTitleResId(R.string.there_are_no_servers_yet).setEnabledState(false));
        } else {
            int index = 0;
            // Fill out the local hosts.
            RadioGroupManager group = new RadioGroupManager();
            for (final ConnectionInfo connection : (List<ConnectionInfo>) servers) {
                // An entry is checked when it equals the stored active host; all saved items share
                // one RadioGroupManager, so checking one unchecks the others.
                final boolean checked = Prefs.getHostEntry(activity).equals(connection);
                // Copied for each item so its long-click listener records this entry's position,
                // which the action bar then uses as the Accounts index.
                final int position = index;
                items.add(ItemFactory.createDefaultItem()
                  .setIconBackground(iconFor(connection))
                  .setTitle(connection.name)
                  .subtitle(connection.address)
                  .asRadio(checked)
                  .alignRight()
                  .setGroup(group)
                  .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                      @Override
                      public void onCheckedChanged(boolean checked) {
                          // Don't continue if we are deselecting
                          if (!checked) {
                              return;
                          }
                          // Make this entry the selected host
                          Accounts.select(activity, connection);
                          notifyChanged();
                      }
                  })
                  .setLongClickListener(new SelectableItem.OnItemLongClickListener() {
                      @Override
                      public boolean onLongClick(View view) {
                          // Ignores long presses while a bar is already open.
                          if (actionMode != null) {
                              return false;
                          }
                          // Start the CAB using the callback defined above
                          actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
                          view.setSelected(true);
                          selectedView = view;
                          selectedIndex = position;
                          return true;
                      }
                  }));
                index++;
            }
        }

        // Server discovery
        items.add(ItemFactory.createHeaderItem().setTextResId(R.string.server_discovery));
        final List<ConnectionInfo> visibleServers = new ArrayList<>();
        for (ConnectionInfo connection : (List<ConnectionInfo>) serverList) {
            // Entries hidden by Accounts are left out unless they are flagged selected.
            if (Accounts.isHidden(activity, connection) && !connection.selected) {
                continue;
            }
            visibleServers.add(connection);
        }
        if (visibleServers.size() == 0) {
            items.add(ItemFactory.createDefaultItem().setTitleResId(R.string.servers_nobroadcast).setEnabledState(false));
        } else {
            for (final ConnectionInfo connection : visibleServers) {
                items.add(ItemFactory.createDefaultItem()
                  .setTitle(connection.name)
                  .subtitle(connection.address)
                  .setIconBackground(iconFor(connection))
                  .setClickListener(new SelectableItem.OnItemClickListener() {
                      @Override
                      public void onItemClick(SelectableItem item) {
                          promptForName(connection);
                      }
                  }));
            }
        }
        items.add(new EmptyItem());
    }

    @Override
    public void onDeviceFound(ConnectionInfo connection) {
        // Duplicates, as judged by ConnectionInfo.equals, are ignored, so repeated replies from
        // the same server do not add rows.
        if (!serverList.contains(connection)) {
            serverList.add(connection);
            refreshItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = requireActivity();
        activity.setTitle(R.string.manage_servers);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.server_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, including ones not matched here.
        switch (item.getItemId()) {
            case R.id.item_add:
                // Add a new host.
                startActivity(new Intent(activity, ServerActivity.class));
                break;
            case R.id.item_delete:
                showDeleteDialog();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callbacks ends the self-reposting probe loop, and the poller is stopped as
        // well.
        handler.removeCallbacks(refreshRunnable);
        statusPoller.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.track(activity, AnalyticsEvent.SERVERS);

        // Registers the fragment's root view for a context menu on each resume.
        registerForContextMenu(requireView());

        // Start the broadcast listener
        statusPoller.start();
        // The discovered list starts empty each time onResume runs.
        serverList = new ArrayList<>();

        // Runs after serverList is reset, so devices reported by this scan land in the fresh list.
        bluetoothScanner.start(requireContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Poller and handler are created here and started in onResume, so onStart must run first.
        statusPoller = new BroadcastDiscovery(activity, true, this);
        handler = new Handler();
    }
}
