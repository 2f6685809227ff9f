/*
 * Builds Intents that target MainActivity or URIActivity. MainActivity intents carry either a
 * "remote" string extra or a "fragment" int extra (0, 1, 2 or 4 here), never both.
 * basicInputRemoteIntent and basicInputIntent produce identical intents. No method sets flags or
 * actions.
 */
package app.utils;

import android.content.Context;
import android.content.Intent;

import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.frontend.views.URIActivity;

public abstract class IntentFactory {
	
	/**
	 * Has no extras, so MainActivity receives neither a remote nor a fragment value.
	 */
	public static Intent mainIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}
	
	public static Intent basicInputRemoteIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("remote", "Calsanex.Basic Input");
	}
	
	public static Intent basicInputIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("remote", "Calsanex.Basic Input");
	}
	
	public static Intent fragmentTwoIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("fragment", 2);
	}
	
	/**
	 * The remote string is stored as given under the same "remote" key the basic-input intents
	 * use.
	 */
	public static Intent remoteIntent(Context context, String remote) {
		return new Intent(context, MainActivity.class).putExtra("remote", remote);
	}
	
	public static Intent fragmentZeroIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("fragment", 0);
	}
	
	public static Intent fragmentOneIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("fragment", 1);
	}
	
	public static Intent fragmentFourIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("fragment", 4);
	}
	
	public static Intent uriActivityIntent(Context context) {
		return new Intent(context, URIActivity.class);
	}
}
