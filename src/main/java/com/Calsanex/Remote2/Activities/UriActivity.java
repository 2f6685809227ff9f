/*
 * Takes a URI from a launching intent and passes it to the BackendClient service as the "URI"
 * extra, after a license check. When the app is licensed and the intent has data, onCreate starts
 * the service and finishes. Otherwise the screen stays open, attaches to the backend in onResume,
 * shows its state message in statusView, and closes once onConnectionChanged reports a connection.
 * Analytics is started in onCreate and stopped in onDestroy.
 */
package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.Backend.AttachedListener;
import com.Calsanex.Remote2.Backend.BackendClient;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.Calsanex.Remote2.common.Analytics;
import com.Calsanex.Remote2.license.ConnectionHelper;
import com.Calsanex.Remote2.ui.ActionHelper;

import java.util.ArrayList;

public class UriActivity extends Activity implements OnClickListener, AttachedListener {

	BackendClient client;
	TextView statusView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.beforeCreate(this);
		super.onCreate(savedInstanceState);
		Analytics.start(this);
		setContentView(LayoutIds.uri);
		ActivityHelper.afterSetContent(this);		
		findViewById(IdRes.cancel_button).setOnClickListener(this);
		statusView = (TextView) findViewById(IdRes.status_text);

		// When not licensed, shows the status text, the not-allowed prompt and a toast, but the
		// activity stays open and the URI is not passed on.
		if (!ConnectionHelper.isLicensed(this)) {
			statusView.setText(StringIds.not_licensed);
			ActionHelper.showNotAllowed(this);
			Toast.makeText(this, getString(StringIds.not_licensed), Toast.LENGTH_SHORT).show();
		} else if (getIntent() != null && getIntent().getData() != null){
            Intent intent = getIntent();
            Uri data = intent.getData();
            // The raw URI is shown in a toast and in the status line before it is passed on.
            Toast.makeText(this, data.toString(), Toast.LENGTH_SHORT).show();
            statusView.setText(data.toString());
            
            // Make sure the service is started
            if(data != null)
            	startService(new Intent(this, BackendClient.class).putExtra("URI", data.toString()));

            // Finishing right after startService leaves the service to act on the URI; on this
            // path the activity does not wait for a connection.
            finish();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The status reads connecting on each resume until onConnectionChanged replaces it.
		statusView.setText(StringIds.connecting);
		BackendClient.attach(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BackendClient.detach(this);
	}
	
	 @Override
	 protected void onDestroy() {
         super.onDestroy();
         Analytics.stop();
	 }

	@Override
	public void onClientReady(BackendClient backendClient) {
		this.client = backendClient;
	}

	@Override
	public void onConnectionChanged(boolean newState) {
		// Unlicensed users keep the not-licensed text instead of the backend state.
		if(ConnectionHelper.isLicensed(this))
			statusView.setText(client.getStateMessage());
		
		// Closes only when the new state is true; a disconnect leaves the screen open with the
		// updated message.
		if(newState)
			finish();
	}	

	@Override
	public void onClick(View view) {
		finish();
	}

	/**
	 * The remaining AttachedListener callbacks do nothing here.
	 */
	@Override
	public void
	onProgressStateChanged(boolean progress) {
	}

	@Override
	public void
	onBusyStateChanged(boolean progress) {
	}

	@Override
	public void onValueChanged(String src,
			int old,
			int current) {
	}

	@Override
	public void onPacketReceived(Packet remoteMessage) {
	}

	@Override
	public void onRemotesReceived(ArrayList remotes) {
	}

	@Override
	public void onLayoutReceived(String remoteID,
			Layout layout) {
	}

	@Override
	public void onLayoutUpdated(String remoteID,
			Layout layout) {
	}

	@Override
	public void onActionReceived(
			String actionName,
			Action action) {

	}
	
}
