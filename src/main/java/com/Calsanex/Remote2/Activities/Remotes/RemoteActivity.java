/*
 * Shows one remote's layout on an Android screen and turns touch gestures, trackball motion,
 * hardware keys, menu picks and voice results into actions sent through the shared BackendClient.
 * onCreate reads the remote id and wires up the views and listeners. onResume clears the load
 * state and attaches to the client, and the client hands itself back through onAttached.
 * onStateChanged then asks the server for the remote, and onLayoutLoaded renders it. remoteLoaded,
 * currentLayout, hash and layoutRenderer are shared by these callbacks. onPause unloads the remote
 * and detaches. The input helpers all send through backendClient, which is only set in onAttached.
 */
package com.Calsanex.Remote2.Activities.Remotes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Calsanex.Remote2.AnimRes;
import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.ConnectionStatus;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.Activities.ActivityHelper;
import com.Calsanex.Remote2.Activities.ForegroundTracker;
import com.Calsanex.Remote2.Activities.VoiceController;
import com.Calsanex.Remote2.Backend.AttachedListener;
import com.Calsanex.Remote2.Backend.BackendClient;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.Calsanex.Remote2.render.LayoutRenderer;
import com.Calsanex.Remote2.access.ConnectionHelper;
import com.Calsanex.Remote2.helpers.Analytics;
import com.Calsanex.Remote2.helpers.IntentHandler;
import com.Calsanex.Remote2.support.Ads;
import com.Calsanex.Remote2.support.Transitions;
import com.Calsanex.Remote2.utils.ActionHelper;
import com.Calsanex.Remote2.utils.AppUtils;
import com.Calsanex.Remote2.utils.InputListener;
import com.Calsanex.Remote2.utils.IntentAction;
import com.Calsanex.Remote2.utils.SoundHelper;
import com.Calsanex.Remote2.utils.TouchHelper;

import java.util.ArrayList;
import java.util.List;

public class RemoteActivity extends Activity implements View.OnClickListener, AttachedListener, InputListener {
	/**
	 * Intent extra key that onCreate reads to get the id of the remote to show.
	 */
	public static final String EXTRA_ID = "ID";
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result with this code is passed to
	 * handleIntent.
	 */
	public static final int REQUEST_INTENT = 0;
	private VoiceController voiceController;
	
	/**
	 * Filled from the extras only while still null, so a subclass that sets it before calling
	 * super.onCreate keeps its own value; it becomes the empty string when the intent has no
	 * extras.
	 */
	protected String remoteId;
	
	private LayoutRenderer layoutRenderer;
	private ForegroundTracker foregroundTracker;
	
	protected BackendClient backendClient;
	private Layout currentLayout;
	private TouchHelper touchHelper;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	
	/**
	 * True after onLifecycleEvent has sent the layout's OnPause and before it sends OnResume, so
	 * the two alternate and neither is sent twice in a row.
	 */
	private boolean pauseSent;
	private Remote remote;
	
	/**
	 * Hash of the last layout rendered; passed to loadRemote, and reset to null on every resume.
	 */
	private Integer hash;
	/**
	 * Set when loadRemote is requested and cleared on unload or disconnect, so each connection
	 * loads the remote at most once and unloads it only if it was loaded.
	 */
	private boolean remoteLoaded;
	private View contentView;
	/**
	 * Scroll offset of a ScrollView root, taken at gesture start so onGesture can tell whether the
	 * gesture scrolled the content.
	 */
	private int scrollY = 0;
	
	private ProgressDialog progressDialog; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The theme is applied before super.onCreate and setContentView so the layout is inflated
    	// with it.
    	ActivityHelper.applyTheme(this);
    	
		super.onCreate(savedInstanceState);
		Analytics.init(this);
		
		setContentView(LayoutIds.remote);
		
		ActivityHelper.setupViews(this);
		ActivityHelper.setupActionBar(this);
		
		if (remoteId == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				remoteId = extras.getString(EXTRA_ID);
			else
				remoteId = "";
		}
		
		foregroundTracker = new ForegroundTracker(this);
		voiceController = new VoiceController(this, 0);
		
		findViewById(IdRes.status_overlay).setOnClickListener(this);
		findViewById(IdRes.keyboard_button).setOnClickListener(this);
		findViewById(IdRes.mouse_button).setOnClickListener(this);
		findViewById(IdRes.voice_button).setOnClickListener(this);
		findViewById(IdRes.home_button).setOnClickListener(this);

		touchHelper = new TouchHelper(this, this);
		touchHelper.setMode(0);
		
		// Call-state listening starts here and ends in onDestroy with LISTEN_NONE.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new PhoneStateHandler(this);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		pauseSent = false;
		
		if (AppUtils.isTablet())
			Ads.loadBanner(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		foregroundTracker.start();
		
		// Cleared so that the next onStateChanged(true) calls loadRemote again, with a null hash,
		// and the layout is read afresh.
		remoteLoaded = false;
		currentLayout = null;
		hash = null;
		
		// Work that needs the client goes on in onAttached.
		BackendClient.attach(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		foregroundTracker.stop();

		// The unload happens before detach, while the client is still held; with the
		// keep-connected setting off the client is then asked to stop if nothing else uses it.
		if (backendClient != null) {
			unloadRemote();
			
			if (!AppSettings.isKeepConnected(this))
				backendClient.stopIfUnused();
		}
		
		BackendClient.detach(this);
	}
	
	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before super.onDestroy so it does not stay on the
		// window of a finishing activity.
		hideProgress();
		super.onDestroy();
		
		if (telephonyManager != null && phoneStateListener != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		Analytics.release();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_INTENT:
				handleIntent(data);
				break;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.remote, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The launch item appears only once the remote is loaded and the current layout defines an
		// OnLaunch action.
		if (menu.findItem(IdRes.menu_launch) != null)
			menu.findItem(IdRes.menu_launch).setVisible(remoteLoaded && hasLaunchAction());
		
		if (AppUtils.isTablet())
			menu.findItem(IdRes.menu_voice).setVisible(AppSettings.isVoiceEnabled(this));

		return true;
	}
	
	@Override
	public boolean onMenuOpened(int id, Menu menu) {
		// For these two built-in input remotes, opening the menu opens the keyboard instead, and
		// returning false keeps the menu from showing.
		if (remoteId.equals("Calsanex.Basic Input Multitouch") || remoteId.equals("Calsanex.Basic Input")) {
			IntentHandler.openKeyboard(RemoteActivity.this, false);
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			Intent intent = new Intent(this, RemotesActivity.class);
			// CLEAR_TOP returns to an existing RemotesActivity and closes the activities above it,
			// rather than stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (itemId == IdRes.menu_server) {
			Analytics.trackScreen("/Menu/Server");
			ActionHelper.openServerSettings(this);
		} else if (itemId == IdRes.menu_voice) {
			Analytics.trackScreen("/Menu/Voice");
			voiceController.start();
		} else if (itemId == IdRes.menu_switch) {
			Analytics.trackScreen("/Menu/Switch");
			if (backendClient != null)
				ActionHelper.openSwitch(this, backendClient);
		} else if (itemId == IdRes.menu_keyboard) {
			Analytics.trackScreen("/Menu/Keyboard");
			IntentHandler.openKeyboard(this, false);
		} else if (itemId == IdRes.menu_mouse) {
			Analytics.trackScreen("/Menu/Mouse");
			IntentHandler.openMouse(this, false);
		} else if (itemId == IdRes.menu_launch) {
			Analytics.trackScreen("/Menu/Launch");
			launchRemote();
		} else if (itemId == IdRes.menu_share) {
			Analytics.trackScreen("/Menu/Share");
			AppUtils.share(this);
		}
		
		return true;
	}
	
	@Override
	public void onAttached(BackendClient backendClient) {
		this.backendClient = backendClient;
		backendClient.registerListener();
		
		// An unknown remote, or one that ConnectionHelper refuses, closes the screen with a toast;
		// otherwise whatever layout the client already holds is shown.
		remote = backendClient.getRemote(remoteId);
		if (remote != null) {
			((TextView) findViewById(IdRes.remote_title)).setText(remote.Name);
			setTitle(remote.Name);
			
			if (!ConnectionHelper.canConnect(this, remote)) {
				finish();
				AppUtils.showToast(this, StringIds.remote_not_allowed, false);
			} else {
				loadLayout();
			}
		} else {
			finish();
			AppUtils.showToast(this, StringIds.remote_not_found, false);
		}
	}

	@Override
	public void onRemotes(ArrayList remotes) {
	}

	@Override
	public void onPacket(Packet packet) {
	}
	
	@Override
	public void onStateChanged(boolean state) {
		// On connect the cached layout is shown at once; loadRemote goes out only the first time
		// per connection, carrying the hash of the layout already rendered.
		if (state) {
			loadLayout();

			hideOverlay();
			ActionHelper.showConnected();
			
			if (backendClient.needsReconnect())
				ActionHelper.showReconnecting(this);

			if (!remoteLoaded) {
				remoteLoaded = true;
				
				backendClient.loadRemote(remoteId, hash, currentSource());
			}
		} else {
			// On disconnect remoteLoaded is cleared so the next connect loads the remote again;
			// the overlay text reads "server name: status. hint".
			hideProgress();
			ActionHelper.hideStatus();
			ActionHelper.showDisconnected(this);
			
			remoteLoaded = false;
			
			if (AppSettings.isStatusNotify(this))
				showOverlay(AppSettings.getServer(this).name + ": " + ConnectionStatus.getStatus() + ". " + getString(StringIds.overlay_hint));
		}
	}
	
	@Override
	public void onAvailabilityChanged(boolean available) {
		if (!available)
			ActionHelper.showWarning(this);
	}
	
	@Override
	public void onSecurityChanged(boolean secure) {
		if (!secure)
			ActionHelper.showError(this);
	}
	
	@Override
	public void onLayoutLoaded(String id, Layout layout) {
		// The id is matched without regard to case; the layout argument is not used, since
		// loadLayout reads the layout from the client, and the remote's state is fetched after
		// rendering.
		if (id.equalsIgnoreCase(remoteId)) {
			loadLayout();
			backendClient.fetchState(id);
		}
	}
	
	@Override
	public void onLayoutUpdated(String id, Layout layout) {
		// Updates are dropped until the remote is loaded and a renderer exists.
		if (id.equalsIgnoreCase(remoteId) && remoteLoaded && layoutRenderer != null)
			layoutRenderer.update(layout);
	}
	
	@Override
	public void onAction(String id, Action action) {
		// Actions arriving from the backend are dispatched as non-input actions.
		dispatchAction(id, action, false);
	}
	
	@Override
	public void onProgress(String name, int count, int total) {
		// A count below total shows or advances the dialog; for example 3 of 10 shows progress,
		// while 10 of 10 closes it.
		if (count < total)
			showProgress(name, count, total);
		else
			hideProgress();
	}
	
	private void showProgress(String name, int count, int total) {
		// A new dialog is made only when there is none or the total changes, so the title is set
		// only then; a new name with the same total keeps the old title.
		if (progressDialog == null || total != progressDialog.getMax()) {
			if (progressDialog != null)
				progressDialog.dismiss();
			
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(name);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		
		progressDialog.setMax(total);
		progressDialog.setProgress(count);
	}
	
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	protected void showOverlay(String status) {
		((TextView) findViewById(IdRes.status_text)).setText(status);
		((LinearLayout) findViewById(IdRes.status_overlay)).setVisibility(View.VISIBLE);
	}
	
	protected void hideOverlay() {
		((LinearLayout) findViewById(IdRes.status_overlay)).setVisibility(View.GONE);
	}

	protected void showErrorMessage(int id) {
		showErrorMessage(getString(id));
	}
	
	protected void showErrorMessage(String message) {
		// The error text takes the place of the rendered layout until renderLayout shows the
		// container again.
		findViewById(IdRes.layout_container).setVisibility(View.GONE);
		findViewById(IdRes.layout_error).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(IdRes.layout_error)).setText(message);
	}
	
	protected void loadLayout() {
		// With no cached layout the message depends on the connection: "loading" while connected,
		// "not connected" otherwise.
		currentLayout = backendClient.getLayout(remoteId);
		if (currentLayout == null) {
			if (backendClient.isConnected())
				showErrorMessage(StringIds.layout_loading);
			else
				showErrorMessage(StringIds.layout_not_connected);
		} else {			
			renderLayout(currentLayout);
		}
	}
	
	private void renderLayout(Layout layout) {
		findViewById(IdRes.layout_error).setVisibility(View.GONE);
		findViewById(IdRes.layout_container).setVisibility(View.VISIBLE);

		// The hash is kept even when the layout carries an error or has no Default, so the next
		// loadRemote still sends it.
		hash = layout.Hash;
		
		// A layout Error takes precedence over a missing Default; only a layout with neither is
		// rendered.
		if (layout.Error != null) {
			showErrorMessage(layout.Error);	
		} else if (layout.Default == null) {
			showErrorMessage(StringIds.layout_empty);
		} else {
			// A new renderer is made on each render, so hasRenderedLayout turns true here even if
			// render then returns null.
			layoutRenderer = new LayoutRenderer(this, remoteId);
			
			View view = layoutRenderer.render(layout);
			contentView = view;
			
			((LinearLayout) findViewById(IdRes.layout_container)).removeAllViews();
			
			if (view != null) {
				((LinearLayout) findViewById(IdRes.layout_container)).addView(view);
			} else {
				showErrorMessage(StringIds.layout_render_failed);
			}
		}
	}
	
	private void unloadRemote() {
		if (remoteLoaded) {
			// The flag is cleared before the call, so a second unloadRemote does nothing.
			remoteLoaded = false;
			
			backendClient.unloadRemote(remoteId, currentSource());
		}
	}
	
	private void launchRemote() {
		if (currentLayout != null && currentLayout.OnLaunch != null)
			backendClient.sendAction(remoteId, currentLayout.OnLaunch, currentSource());
	}
	
	private boolean hasLaunchAction() {
		return (currentLayout != null && currentLayout.OnLaunch != null);
	}
	
	public void dispatchAction(String id, Action action, boolean isInput) {
		// Action names starting with "@" are run on the device by IntentHandler; all others go to
		// the server with the isInput flag.
		if (action.Name.startsWith("@"))
			IntentHandler.runAction(this, voiceController, action.Name, action.Extras, isInput);
		else
			backendClient.sendAction(id, action, currentSource(), isInput);
	}

	public void onLifecycleEvent(int which) {
		// Nothing is sent unless the remote is loaded and lifecycle actions are enabled; which 0
		// sends OnResume and which 1 sends OnPause.
		if (!remoteLoaded || !AppSettings.isLifecycleEnabled(this))
			return;
		
		switch (which) {
		case 0:
			// pauseSent flips even when the layout defines no action, so the calls 1, 1, 0 send
			// OnPause once and then OnResume once.
			if (pauseSent) {
				if (currentLayout != null && currentLayout.OnResume != null)
					backendClient.sendAction(remoteId, currentLayout.OnResume, currentSource());
				
				pauseSent = false;
			}
			break;
		case 1:
			if (!pauseSent) {
				if (currentLayout != null && currentLayout.OnPause != null)
					backendClient.sendAction(remoteId, currentLayout.OnPause, currentSource());
				
				pauseSent = true;
			}
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Touches reach the gesture helper only once a renderer exists, and they still go on to
		// the views through super.
		if (hasRenderedLayout())
			touchHelper.handleTouch(e);
			
		return super.dispatchTouchEvent(e);
	}
	
	@Override
	public void onGestureStart() {		
		// Only a ScrollView root is measured; for any other root isScroll stays false.
		if (contentView instanceof ScrollView)
			scrollY = ((ScrollView) contentView).getScrollY();
	}

	@Override
	public void onGesture(int which, int direction) {
		// Ignore gestures that scrolled the layout
		boolean isScroll = (contentView instanceof ScrollView) && 
				Math.abs(((ScrollView) contentView).getScrollY() - scrollY) > 0;
		if (isScroll)
			return;
		
		// Gestures 1 to 4 open the keyboard, open the mouse, go to the previous remote and go to
		// the next remote; each is skipped while the renderer reports busy.
		switch (which) {
		case 1:
			if (!isLayoutBusy())
				IntentHandler.openKeyboard(this, false);
			
			break;
		case 2:
			if (!isLayoutBusy())
				IntentHandler.openMouse(this, false);
			
			break;
		case 3:
			if (!isLayoutBusy())
				switchRemote(-1);
			
			break;
		case 4:
			if (!isLayoutBusy())
				switchRemote(1);
				
			break;
		}
	}
	
	private void switchRemote(int direction) {
		// The list wraps around: with ids [a, b, c], next from c gives a and previous from a gives
		// c; if the current id is missing, next picks the first id and previous the last.
		List<String> ids = AppSettings.getRemoteIds(this);
		if (ids.size() == 0)
			return;
		
		int currentIndex = -1;
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).equalsIgnoreCase(remoteId)) {
				currentIndex = i;
				break;
			}
		}
		
		int newIndex;
		if (direction == 1) {
			if (currentIndex == -1 || (currentIndex + 1) == ids.size())
				newIndex = 0;
			else
				newIndex = currentIndex + 1;
		} else if (direction == -1) {
			if (currentIndex == -1 || (currentIndex - 1) == -1)
				newIndex = ids.size() - 1;
			else
				newIndex = currentIndex - 1;
		} else {
			newIndex = currentIndex;
		}

		String newId = ids.get(newIndex);
		// This screen closes and the target opens; the enter and exit slides are mirrored in
		// right-to-left mode so the motion follows the reading direction.
		finish();
		
		IntentHandler.openRemote(this, newId);
		
		boolean rtl = AppUtils.isRightToLeft();
		if (direction == 1) {
			Transitions.slide(this, rtl ? AnimRes.ENTER_FROM_LEFT : AnimRes.ENTER_FROM_RIGHT, rtl ? AnimRes.EXIT_TO_RIGHT : AnimRes.EXIT_TO_LEFT);
		} else if (direction == -1) {
			Transitions.slide(this, rtl ? AnimRes.ENTER_FROM_RIGHT : AnimRes.ENTER_FROM_LEFT, rtl ? AnimRes.EXIT_TO_LEFT : AnimRes.EXIT_TO_RIGHT);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Trackball motion is scaled by 20 and then by the pointer sensitivity, so x = 0.5 at
			// mode 0 becomes 10 and then 5; motion with no change on either axis sends nothing.
			float x = e.getX();
			float y = e.getY();
			
			if (x != 0 || y != 0) {
				moveMouseBy(x * 20, y * 20);
			}
			
			return true;
		case MotionEvent.ACTION_DOWN:
			clickPrimary();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		// Keys aimed at a focused text field keep their normal behaviour.
		if (getCurrentFocus() instanceof EditText)
			return super.onKeyUp(keyCode, e);
		
		switch (e.getKeyCode()) {
		// With volume keys enabled, both press and release are consumed so the system volume stays
		// as it is; the layout action is sent from handleKeyEvent.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (AppSettings.isVolumeKeysEnabled(this))
				return true;
			
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (AppSettings.isVolumeKeysEnabled(this))
				return true;
			
			break;
		case KeyEvent.KEYCODE_ENTER:
			return true; // We handle the Return key at dispatch
		}
		
		return super.onKeyUp(keyCode, e);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (AppSettings.isVolumeKeysEnabled(this))
				return true;
			
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (AppSettings.isVolumeKeysEnabled(this))
				return true;
			
			break;
		}

		return super.onKeyDown(keyCode, e);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Outside text fields, every key down goes to handleKeyEvent and multi-character events
		// are typed as text; Enter is consumed here, while other keys still go on to super and so
		// to onKeyDown and onKeyUp.
		if (getCurrentFocus() instanceof EditText) {
			return super.dispatchKeyEvent(e);		
		} else {
			switch (e.getAction()) {
			case KeyEvent.ACTION_DOWN:
				handleKeyEvent(e);
				break;
			case KeyEvent.ACTION_MULTIPLE:
				typeText(e.getCharacters());
				break;
			}
			
			if (e.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				return true;
		}
		
		return super.dispatchKeyEvent(e);
	}
	
	private void handleKeyEvent(KeyEvent e) {
		// Navigation and editing keys become named Press actions; the volume and media keys run
		// the layout's own actions, if it defines them.
		int keyCode = e.getKeyCode();
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			pressKey("RETURN");
			break;
		case KeyEvent.KEYCODE_TAB:
			pressKey("TAB");
			break;
		case KeyEvent.KEYCODE_DEL:
			pressKey("BACK");
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			pressKey("UP");
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			pressKey("DOWN");
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			pressKey("RIGHT");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			pressKey("LEFT");
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (AppSettings.isVolumeKeysEnabled(this) && currentLayout != null && currentLayout.OnVolumeUp != null)
				backendClient.sendAction(remoteId, currentLayout.OnVolumeUp, currentSource());
			
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (AppSettings.isVolumeKeysEnabled(this) && currentLayout != null && currentLayout.OnVolumeDown != null)
				backendClient.sendAction(remoteId, currentLayout.OnVolumeDown, currentSource());

			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			// Media play and pause reuse OnResume and OnPause but leave pauseSent unchanged.
			if (currentLayout != null && currentLayout.OnResume != null)
				backendClient.sendAction(remoteId, currentLayout.OnResume, currentSource());
			
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (currentLayout != null && currentLayout.OnPause != null)
				backendClient.sendAction(remoteId, currentLayout.OnPause, currentSource());
			
			break;
		default:
			// Keys that carry no character give 0 and send nothing; a key that gives 'a' sends a
			// Text action holding "a".
			char ch = (char) e.getUnicodeChar();
			if (ch > 0)
				typeText(Character.toString(ch));
			
			break;
		}
	}
	
	protected void pressKey(String key) {
		// Key and text input both go to the Core.Input target and never pass through the
		// queued-input setting.
		Action action = new Action("Press", "Core.Input").put("KeyCode", key);
		backendClient.sendAction(remoteId, action, currentSource());
	}
	
	protected void typeText(String text) {
		Action action = new Action("Text", "Core.Input").put("Text", text);
		backendClient.sendAction(remoteId, action, currentSource());
	}
	
	private void sendInputAction(Action action) {
		// With queued input on, the action is sent with the input flag set; otherwise it is sent
		// as a normal action.
		if (AppSettings.isQueuedInput(this))
			backendClient.sendAction(remoteId, action, currentSource(), true);
		else 
			backendClient.sendAction(remoteId, action, currentSource());
	}

	protected void moveMouseBy(double xAmount, double yAmount) {
		// Each axis is scaled on its own with the pointer mode, so small moves can drop to zero on
		// one axis only.
		int x = applySensitivity(AppSettings.getPointerMode(this), (float) xAmount);
		int y = applySensitivity(AppSettings.getPointerMode(this), (float) yAmount);

		sendInputAction(new Action("MoveBy", "Core.Input")
			.put("X", x).put("Y", y));
	}

	protected void clickPrimary() {
		// With swapped buttons, the primary click sends Right; double click, mouse down and mouse
		// up follow the same swap, and they also play a click sound.
		boolean swap = AppSettings.isSwapButtons(this);
		sendInputAction(new Action("Click", "Core.Input")
			.put("Button", swap ? "Right" : "Left"));
	}

	protected void clickSecondary() {
		boolean swap = AppSettings.isSwapButtons(this);
		sendInputAction(new Action("Click", "Core.Input")
			.put("Button", swap ? "Left" : "Right"));
	}
	
	protected void doubleClick() {
		boolean swap = AppSettings.isSwapButtons(this);
		SoundHelper.playClick(this);
		sendInputAction(new Action("DblClick", "Core.Input")
			.put("Button", swap ? "Right" : "Left"));
	}
	
	protected void mouseUp() {
		boolean swap = AppSettings.isSwapButtons(this);
		SoundHelper.playClick(this);
		sendInputAction(new Action("MouseUp", "Core.Input")
			.put("Button", swap ? "Right" : "Left"));
	}
	
	protected void mouseDown() {
		boolean swap = AppSettings.isSwapButtons(this);
		SoundHelper.playClick(this);
		sendInputAction(new Action("MouseDown", "Core.Input")
			.put("Button", swap ? "Right" : "Left"));
	}

	protected void scrollHorizontal(int amount) {
		// Scrolling is scaled by the scroll mode, not the pointer mode.
		amount = applySensitivity(AppSettings.getScrollMode(this), (float) amount);
		sendInputAction(new Action("Horz", "Core.Input")
			.put("H", amount));
	}

	protected void scrollVertical(int amount) {
		amount = applySensitivity(AppSettings.getScrollMode(this), (float) amount);
		sendInputAction(new Action("Vert", "Core.Input")
			.put("V", amount));
	}
	
	protected int applySensitivity(int mode, float value) {
		// Modes 0 to 4 slow the input, 6 to 10 speed it up, and 5 or any other value leaves it
		// unscaled. The product is truncated toward zero: mode 2 with 15 gives 10.5, which becomes
		// 10; mode 0 with -3 gives -1; mode 0 with 1 gives 0.
		float factor = 1;
		switch (mode) {
		case 0:
			factor = 0.5f;
			break;
		case 1:
			factor = 0.6f;
			break;
		case 2:
			factor = 0.7f;
			break;
		case 3:
			factor = 0.8f;
			break;
		case 4:
			factor = 0.9f;
			break;
		case 6:
			factor = 1.5f;
			break;
		case 7:
			factor = 2;
			break;
		case 8:
			factor = 2.5f;
			break;
		case 9:
			factor = 3;
			break;
		case 10:
			factor = 3.5f;
			break;
		}
		
		return (int) (factor * value);
	}
	
	protected void handleIntent(Intent intent) {
		// Nothing is processed until a client is attached. Each result is run in order by its
		// kind, and an unknown kind is sent to the server as an action whose name is the value and
		// whose target is the kind.
		if (backendClient == null)
			return;
		
		ArrayList<IntentAction> actions = voiceController.process(this, backendClient, intent, remoteId);
		if (actions != null) {
			for (IntentAction action : actions) {
				if (action.kind.equals("remote"))
					IntentHandler.openRemote(this, action.value);
				else if (action.kind.equals("keyboard"))
					IntentHandler.openKeyboard(this, false);
				else if (action.kind.equals("mouse"))
					IntentHandler.openMouse(this, false);
				else if (action.kind.equals("type"))
					typeText(action.value);
				else if (action.kind.equals("remotes"))
					startActivity(new Intent(this, RemotesActivity.class));
				else if (action.kind.equals("help"))
					ActionHelper.openHelp(this, null);
				else if (action.kind.equals("send")) {
					typeText(action.value);
					pressKey("RETURN"); // Type and press Enter
				} else
					backendClient.sendAction(remoteId, new Action(action.value, action.kind), currentSource());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the status overlay shows the connecting text and asks the client to reconnect.
		int id = v.getId();
		if (id == IdRes.home_button) {
			ActivityHelper.openHome(this);
		} else if (id == IdRes.keyboard_button) {
			IntentHandler.openKeyboard(this, false);
		} else if (id == IdRes.mouse_button) {
			IntentHandler.openMouse(this, false);
		} else if (id == IdRes.voice_button) {
			voiceController.start();
		} else if (id == IdRes.status_overlay) {
			showOverlay(getString(StringIds.connecting));
			BackendClient.reconnect(this);
		}
	}

	protected boolean hasRenderedLayout() {
		// True from the first renderLayout call that gets past the error checks.
		return layoutRenderer != null;
	}
	
	protected boolean isLayoutBusy() {
		// With no renderer the layout is never busy, so gestures are allowed.
		return layoutRenderer != null ? layoutRenderer.isBusy() : false;
	}
	
	private String currentSource() {
		// Null until onAttached finds the remote; it is passed with every action and load request.
		return remote != null ? remote.Source : null;
	}
}
