package com.dorronex.v3.backend.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.BackendConnection;

/**
 * Receives the explicit broadcasts of quick-action and widget buttons and runs the button's
 * "URI" extra through the backend.
 */
public class BackendReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String uri = intent.getStringExtra("URI");

		// A button without a URI has nothing to run.
		if (uri == null)
			return;

		// The backend keeps the first context it gets, so it gets the application context.
		BackendConnection.startWithUri(context.getApplicationContext(), uri);
	}
}
