/*
 * Drives the automatic server connection step of the welcome flow by watching both the discovered
 * server list and the backend session. A scan request posts serverScan after half a second, along
 * with a six-second connectTimeout. serverScan polls each second until servers appear, then
 * auto-connects a single one or lets the user pick from several. Backend callbacks, received
 * through the BackendConnection bound in onAttach, call scanIrDevices once the session is
 * connected or remotes arrive. That call re-arms a one-shot readyCheck and a fresh timeout.
 * proceed is the only way on to the connected step, and the navigating flag stops any late timeout
 * or check from acting after it.
 */
package com.dorronex.v3.frontend.views.welcome;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.ConnectionInfo;
import app.session.RemoteSession;
import app.session.SessionListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;

import java.util.ArrayList;

import connection.ConnectionManager;
import connection.ConnectionService;
import discovery.IrResult;
import irevents.ProviderCallback;

public class ServerSearchFragment extends BaseWelcomeFragment implements BackendListener, SessionListener {

    private static final String TAG = "a";

    private WelcomeActivity activity;
    private Handler handler;
    private TextView statusText;
    /**
     * Set only by proceed and never cleared here; once it is true, connectTimeout and readyCheck
     * do nothing.
     */
    boolean navigating = false;

    /**
     * Bound in onAttach with this fragment as both listeners, and unbound in onDetach.
     */
    private BackendConnection connector;
    /**
     * Set and cleared by onBackendAttached and onBackendDetached; OnStatusChanged reads it.
     */
    private RemoteSession backend;

    /**
     * Posted at six seconds by startScan, at ten seconds after a dialog choice, and at five
     * seconds by each scanIrDevices call.
     */
    Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (!navigating) activity.showTroubleStep();
        }
    };

    /**
     * Runs once, one second after each scanIrDevices call, and does not reschedule itself; if the
     * manager is not connected yet, the pending timeout decides instead.
     */
    Runnable readyCheck = new Runnable() {
        @Override
        public void run() {
            if (ConnectionManager.getInstance(activity).isConnected() && !navigating) proceed();
        }
    };

    /**
     * Removes all three runnables before switching steps so that none of them runs again
     * afterwards.
     */
    private void proceed() {
        navigating = true;
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(serverScan);
        handler.removeCallbacks(readyCheck);
        activity.showTroubleConnectedStep();
    }

    Runnable serverScan = new Runnable() {
        @Override
        public void run() {
            ConnectionService manager = ConnectionManager.getInstance(activity);
            final ConnectionInfo[] servers = activity.getDevices();

            // Checked first, so an already connected session skips the server list entirely.
            if (manager.isConnected()) {
                proceed();
            }
            else if (servers.length == 0) {
                // No servers found, continue scanning..
                handler.postDelayed(serverScan, 1000);
            }
            else if (servers.length == 1) {
                // No repost here: after auto-connecting, progress comes from backend callbacks
                // reaching readyCheck, or else from the pending connectTimeout.
                activity.connectDevice(servers[0], true);
                Log.i(TAG, "Found single server, auto-connecting...");
            }
            else {
                // Multiple? Let user choose
                Log.i(TAG, "Found multiple servers, prompt...");

                ArrayAdapter<ConnectionInfo> listAdapter = new ArrayAdapter<ConnectionInfo>(activity, android.R.layout.simple_list_item_2, android.R.id.text1, servers) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view;

                        if (convertView == null) {
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
                        }
                        else {
                            view = convertView;
                        }

                        ConnectionInfo info = getItem(position);
                        // Uses the localized Bluetooth label from the string resources for the
                        // suffix.
                        String bluetooth = getString(R.string.bluetooth);
                        boolean hasExtra = "bt".equals(info.host);
                        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                        // add custom bluetooth string
                        text1.setText(hasExtra ? (info.name + " (" + bluetooth + ")") : info.name);

                        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                        text2.setText(info.address);

                        return view;
                    }
                };

                // The timeout is removed while the dialog is open so the user can choose without
                // being sent to the trouble step; a choice re-arms it with ten seconds.
                handler.removeCallbacks(connectTimeout);
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.select_server_title)
                    .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // item selected here
                            ConnectionInfo server = servers[which];

                            // statusText is only assigned in onCreateView, hence the null check.
                            if (statusText != null) {
                                String text = activity.getString(R.string.connecting_to_s, server.name);
                                statusText.setText(text);
                            }

                            activity.connectDevice(server, true);
                            handler.postDelayed(connectTimeout, 10000);

                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Dismissing the dialog without a choice sends the user to the trouble
                        // step.
                        public void onCancel(DialogInterface dialog) {
                            // cancel and return
                            activity.showTroubleStep();
                        }
                    })
                    .show();
            }
        }
    };

    @Override
    public void onHidden() {
        cancelScan();
    }

    @Override
    public void onScanRequested() {
        startScan();
    }

    private void cancelScan() {
        handler.removeCallbacks(serverScan);
        handler.removeCallbacks(readyCheck);
        handler.removeCallbacks(connectTimeout);
    }
    private void startScan() {
        // A new Handler is created per scan request; cancelScan removes callbacks only from the
        // current one.
        handler = new Handler();

        // Start scanning after half a second, time out after six seconds
        handler.postDelayed(serverScan, 500);
        handler.postDelayed(connectTimeout, 6000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (WelcomeActivity) getActivity();

        connector = new BackendConnection(activity);
        // This fragment serves as both the backend and the session listener, so the session
        // callbacks below arrive here.
        connector.bindWithCallback(this, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        connector.unbind();
        // Removes irCallback so the IR manager stops reporting to this detached fragment.
        ir.ConnectionManager.getInstance(activity).removeProviderCallback(irCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_trouble_loading, container, false);

        statusText = (TextView) root.findViewById(R.id.status);
        // Shows the loading text until a dialog choice replaces it with the connecting message.
        statusText.setText(R.string.trouble_screen_2_loading);

        return root;
    }

    @Override
    public void onBackendAttached(RemoteSession service) {
        backend = service;
    }

    @Override
    public void onBackendDetached(RemoteSession service) {
        backend = null;
    }

    // One callback for every scan, taken off the manager when the fragment leaves.
    private final ProviderCallback irCallback = new ProviderCallback() {
        @Override
        public void onProvidersChanged(IrResult result) {
            Log.i(TAG, "Found IR device: " + result.toString());
        }
    };

    /**
     * Removes irCallback from ir.ConnectionManager before handing it to detectIrDevices on the
     * connection package's ConnectionManager, then restarts the readiness window.
     */
    private void scanIrDevices() {
        // Look for IR devices
        ir.ConnectionManager.getInstance(activity).removeProviderCallback(irCallback);
        ConnectionManager.getInstance(activity).detectIrDevices(irCallback);

        // Restart the readiness check and the timeout
        handler.removeCallbacks(readyCheck);
        handler.removeCallbacks(connectTimeout);
        // Example: a call at time t runs readyCheck at t+1s; if the manager is still not connected
        // then, connectTimeout shows the trouble step at t+5s unless another call resets both.
        handler.postDelayed(connectTimeout, 5000);
        handler.postDelayed(readyCheck, 1000);
    }

    @Override
    public void OnHandshake(boolean firstHandshake) {

    }

    @Override
    public void OnAuthenticate(boolean isAuthenticated) {

    }

    @Override
    public void OnLayout(String id, Layout layout) {

    }

    @Override
    public void OnState(String id, Layout layoutState) {

    }

    @Override
    public void OnStatusChanged(boolean connected) {
        new StringBuilder().append("OnStatusChanged(").append(connected);

        // IR detection starts only for a connected status while the backend has a remote list; a
        // disconnect does nothing here.
        if (connected && backend.getRemotes() != null) {
            scanIrDevices();
        }
    }

    @Override
    public void OnProgress(String id, int current, int max) {

    }

    @Override
    public void OnAction(String id, Action action) {

    }

    @Override
    public void OnReceived(Packet packet) {

    }

    @Override
    public void OnRemotes(ArrayList remotes) {
        // A new remote list restarts IR detection and the readiness window whatever the connection
        // state is.
        scanIrDevices();
    }
}
