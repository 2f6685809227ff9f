/*
 * Waits for the hosting WelcomeActivity to discover servers, then moves the user on once a server
 * is chosen. A scan request creates a Handler and, one second later, starts the
 * SocketHelper.Scanner. The scanner's callback schedules pollRunnable at one second and
 * timeoutRunnable at five. pollRunnable reads activity.getDevices() and reschedules itself each
 * second while the list is empty. The first non-empty result cancels the timeout and either
 * selects the single server or opens a picker dialog. A selection leads to selectDevice and then
 * showTroubleConnectedStep, while the timeout or a dialog cancel leads to showTroubleStep.
 */
package com.dorronex.v3.frontend.views.welcome;

import app.session.ConnectionInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.bluetooth.SocketHelper;

import com.dorronex.v3.R;

public class ServerPickerFragment extends BaseWelcomeFragment {

    /**
     * Set in onAttach; every runnable here dereferences it, so none of them may run before the
     * fragment is attached.
     */
    private WelcomeActivity activity;
    /**
     * Replaced by each startPolling call, so cancelPolls only reaches callbacks posted on the
     * latest Handler.
     */
    private Handler handler;

    /**
     * Runs after connector.start. handler already exists then, because startPolling creates it
     * before scheduling the check.
     */
    private final SocketHelper.Scanner connector = new SocketHelper.Scanner(this, (found) -> {
        // Schedule extra activity, either show the troubletips, or transition to the next screen
        handler.postDelayed(this.pollRunnable, 1000);
        // Max scan 5 seconds.. after that, push error
        handler.postDelayed(this.timeoutRunnable, 5000);
    });

    // Start the connector check
    private void checkConnection() {
        connector.start(requireContext());
    }

    /**
     * Fires five seconds after the scanner callback unless pollRunnable finds a server first and
     * removes it.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            activity.showTroubleStep();
        }
    };

    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Read afresh on every tick and held final so the dialog click listener indexes the
            // same array the list shows.
            final ConnectionInfo[] servers = activity.getDevices();

            if (servers.length == 0) {
                handler.postDelayed(pollRunnable, 1000);
            }
            else {
                // Something got found.. see what
                handler.removeCallbacks(timeoutRunnable);

                // A lone server needs no choice, so it is selected directly.
                if (servers.length == 1) {
                    // Single server: pick it
                    activity.selectDevice(servers[0]);
                    activity.showTroubleConnectedStep();
                }
                else {
                    // Two-line rows: the name on the first line, with a Bluetooth suffix when host
                    // is "bt", and the address on the second.
                    ArrayAdapter<ConnectionInfo> listAdapter = new ArrayAdapter<ConnectionInfo>(activity, android.R.layout.simple_list_item_2, android.R.id.text1, servers) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view;

                            // Reuses a recycled row when the list offers one, inflating a new row
                            // only when convertView is null.
                            if (convertView == null) {
                                LayoutInflater inflater = LayoutInflater.from(activity);
                                view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
                            }
                            else {
                                view = convertView;
                            }

                            ConnectionInfo info = getItem(position);
                            // Calling equals on the literal keeps a null host from throwing; such
                            // an entry just counts as not Bluetooth.
                            boolean hasExtra = "bt".equals(info.host);
                            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                            // TODO: translate
                            text1.setText(hasExtra ? (info.name + " (Bluetooth)") : info.name );
                            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                            text2.setText(info.address);

                            return view;
                        }
                    };

                    // Passing -1 leaves no row preselected, so nothing is chosen until the user
                    // taps one.
                    new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // item selected here
                                ConnectionInfo server = servers[which];

                                // which is the tapped row's position, and it matches servers
                                // because the adapter was built on that same array.
                                activity.selectDevice(server);
                                activity.showTroubleConnectedStep();
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // cancel and return
                                activity.showTroubleStep();
                            }
                        })
                        .show();
                }
            }
        }
    };

    @Override
    public void onHidden() {
        cancelPolls();
    }

    @Override
    public void onScanRequested() {
        startPolling();
    }

    private void cancelPolls() {
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(timeoutRunnable);
    }
    private void startPolling() {
        // The no-argument Handler binds to the calling thread's Looper, so all runnables posted
        // here run on that thread.
        handler = new Handler();

        // Delay connection..
        handler.postDelayed(()->checkConnection(), 1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (WelcomeActivity) getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_trouble_loading, container, false);
        return root;
    }
}
