/*
 * Handles an incoming view intent. When the feature is supported and the intent carries a URI, the
 * URI is handed to BackendConnection.startWithUri and the activity closes. When the intent carries
 * an "Error" extra, that error is shown and the activity stays open. While it is visible, the
 * activity binds to the backend, shows the transport's status text and closes itself once the
 * connection reports connected. The hasError flag set in onCreate freezes the status text and
 * stops this automatic close.
 */
package com.dorronex.v3.frontend.views;

import features.Features;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import app.session.SessionListener;

import app.utils.DialogHelper;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorronex.v3.R;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;

import java.util.ArrayList;

import theme.ActivityTheme;

public class URIActivity extends AppCompatActivity implements View.OnClickListener, BackendListener, SessionListener {

    TextView statusText;
    BackendConnection connector;
    RemoteSession backend;
    /**
     * True while an error or license message is shown. It suppresses status updates and the
     * automatic finish in OnStatusChanged.
     */
    boolean hasError;

    @Override
    public void OnAction(String remote, Action action) {

    }

    @Override
    public void OnAuthenticate(boolean success) {

    }

    @Override
    public void OnStatusChanged(boolean connected) {
        if (!hasError) {
            // The feature check is repeated here because support may change after onCreate.
            // Reading backend.getTransport() relies on onBackendAttached having stored backend
            // before the first status change.
            if (Features.isSupported(this)) {
                statusText.setText(backend.getTransport().getStatusText());
            }
            if (connected) finish();
        }
    }

    @Override
    public void OnHandshake(boolean success) {

    }

    @Override
    public void OnLayout(String remote, Layout layout) {

    }

    @Override
    public void OnProgress(String remote, int progress, int total) {

    }

    @Override
    public void OnReceived(Packet packet) {

    }

    @Override
    public void OnRemotes(ArrayList remotes) {

    }

    @Override
    public void OnState(String state, Layout layout) {

    }

    @Override
    public void onBackendAttached(RemoteSession backend) {
        this.backend = backend;
    }

    @Override
    public void onBackendDetached(RemoteSession backend) {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Created before onResume so the connector can be bound there and unbound in onPause.
        connector = new BackendConnection(this);

        setContentView(R.layout.activity_url);
        ActivityTheme.applyDecor(this);

        findViewById(R.id.id_cancel).setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.id_status_text);
        hasError = false;

        // Unsupported: shows the license message, opens the subscription screen and stays open
        // with hasError set.
        if (!Features.isSupported(this)) {
            statusText.setText(R.string.license_version_2_0);
            hasError = true;
            DialogHelper.startSubscriptionActivity(this);
            Toast.makeText(this, getString(R.string.license_version_2_0), Toast.LENGTH_SHORT).show();
        } else {
            if (getIntent() != null && getIntent().hasExtra("Error")) {
                // Decodes only %3A and %20, so "timeout%3A%20retry" becomes "Error: timeout:
                // retry", and any other escapes stay as they are.
                String errorText = "Error: " + getIntent().getStringExtra("Error").replace("%3A", ":").replace("%20", " ");
                statusText.setText(errorText);
                hasError = true;
            } else if (getIntent() != null) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    Toast.makeText(this, uri.toString().replace("%3A", ":").replace("%20", " "), Toast.LENGTH_SHORT).show();
                    statusText.setText(uri.toString());
                    // Calling finish inside onCreate sends the activity straight to onDestroy
                    // without onResume, so no binding is made on this path.
                    BackendConnection.startWithUri(this, uri.toString());
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the bind in onResume, so the connection is held only while the activity is
        // in the foreground.
        connector.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasError) {
            statusText.setText(R.string.status_connecting);
        }
        // Registers this activity as both backend and session listener, which delivers
        // onBackendAttached and OnStatusChanged.
        connector.bindWithCallback(this, this);
    }
}
