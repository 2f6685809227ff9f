/*
 * Guides the user through setup as a stack of steps shown as pages in a ViewPager while it
 * searches for servers. Each step copies the previous step's StepState and fills in more fields,
 * so the top of stepStack records every choice made so far. pushStep shows the step's fragment,
 * and popStep goes back one page. While resumed, broadcast probes go out every second and paired
 * Bluetooth sockets are added to the same device set that the steps read. On pause the reached
 * stages are logged to analytics, and finishWelcome stores completion flags and opens the main
 * screen.
 */
package com.dorronex.v3.frontend.views.welcome;

import features.Features;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;

import app.bluetooth.SocketEntry;
import app.bluetooth.SocketHelper;

import app.remote.BroadcastDiscovery;
import app.session.ConnectionInfo;
import app.ui.welcome.WelcomeActionFragment;
import app.ui.welcome.WelcomeLinksFragment;
import app.ui.welcome.WelcomeStatusFragment;
import app.ui.welcome.WelcomeSummaryFragment;
import app.util.NetUtils;
import app.util2.Prefs;

import connection.ConnectionManager;
import app.accounts.Accounts;
import theme.ActivityTheme;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.views.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class WelcomeActivity extends AppCompatActivity implements BroadcastDiscovery.Listener {
	/**
	 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages from
	 * fragments. Pages dropped by pushFragment therefore disappear from the pager.
	 */
	private final class StepPagerAdapter extends FragmentStatePagerAdapter {
		public StepPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int arg) {
			return fragments.get(arg);
		}
	}

	private PagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;
	private Handler handler;
	/**
	 * Sends one discovery probe per second. onResume posts it and onPause removes it, so probing
	 * happens only while resumed and updates are not skipped.
	 */
	Runnable stepRefresher = new Runnable() {
		@Override
		public void run() {
			discovery.sendProbe();
			handler.postDelayed(stepRefresher, 1000);
		}
	};

	/**
	 * Each field holds a stage marker such as "show", "skip" or "auto", or null if that stage was
	 * never reached. clone copies all five fields, so changing a new step never alters earlier
	 * steps on the stack.
	 */
	class StepState implements Cloneable {
		public String network;
		public String install;
		public String scan;
		public String trouble;
		public String done;

		@Override
		public StepState clone() {
			StepState newState = new StepState();
			newState.network = network;
			newState.install = install;
			newState.scan = scan;
			newState.trouble = trouble;
			newState.done = done;
			return newState;
		}
	}

	class Step {
		public Fragment fragment;
		public StepState state;
	}

	private ConnectionInfo selectedDevice;
	/**
	 * Holds Step objects with the newest on top. Its depth follows the pager's current index:
	 * pushStep advances both and popStep steps both back.
	 */
	private Stack stepStack;
	/**
	 * Collects ConnectionInfo objects from broadcast discovery and from paired Bluetooth sockets
	 * in onResume.
	 */
	private Set devices;
	private TextView stepText;
	private ViewPager viewPager;
	private ConnectivityManager connectivityManager;
	private BroadcastDiscovery discovery;

	/**
	 * When true, the next onPause and onResume skip analytics and discovery work. onResume clears
	 * it at its end, so one call covers a single pause and resume pair.
	 */
	private boolean skipUpdates = false;

	private boolean hadBluetooth;
	private boolean hadServer;
	private boolean hadInternet;

	private boolean isPermissionGranted() {
		return Features.hasRequiredPermissions(this);
	}

	/**
	 * Starts from a copy of the top step's state, or a blank state if the stack is empty. The
	 * fragment is left null, so each caller must set one before pushStep.
	 */
	private Step copyCurrentStep() {
		Step newStep = new Step();
		if (stepStack.size() > 0) {
			newStep.state = ((Step)stepStack.peek()).state.clone();
		} else {
			newStep.state = new StepState();
		}
		return newStep;
	}

	private void pauseFragment(Fragment fragment) {
		if (fragment != null) {
			if (fragment instanceof BaseWelcomeFragment) {
				((BaseWelcomeFragment)fragment).onHidden();
			}
		}
	}

	private void resumeFragment(Fragment fragment) {
		if (fragment != null) {
			if (fragment instanceof BaseWelcomeFragment) {
				((BaseWelcomeFragment)fragment).onScanRequested();
			}
		}
	}

	private void saveState() {
		Prefs.getEmail(this);
		Map<AnalyticsParam, Object> eventParams = new HashMap<AnalyticsParam, Object>();
		eventParams.put(AnalyticsParam.NETWORK, hadBluetooth);
		eventParams.put(AnalyticsParam.SERVER, hadServer);
		eventParams.put(AnalyticsParam.INTERNET, hadInternet);
		Analytics.logEventWithParams(this, AnalyticsEvent.WELCOME, eventParams);

		// The summary event above is logged even when no step was ever pushed.
		if (stepStack.size() == 0) return;

		//Get latest step state
		Step state = (Step)stepStack.peek();
		String network = state.state.network;
		// Each stage is logged only if every earlier stage was set. For example, network "skip",
		// install "skip", scan "show" and trouble null log three events and stop before trouble.
		if (network != null) {
			logStep(AnalyticsEvent.WELCOME_NETWORK, network);

			String install = state.state.install;
			if (install != null) {
				logStep(AnalyticsEvent.WELCOME_INSTALL, install);

				String scan = state.state.scan;
				if (scan != null) {
					logStep(AnalyticsEvent.WELCOME_SCAN, scan);

					String trouble = state.state.trouble;
					if (trouble != null) {
						logStep(AnalyticsEvent.WELCOME_TROUBLE, trouble);

						String done = state.state.done;
						if (done != null) {
							logStep(AnalyticsEvent.WELCOME_DONE, done);
						}
					}
				}
			}
		}

		//When leaving the welcome steps without saved devices, save the selected device
		if (this.isFinishing() && !hasSavedDevices()) {
			if (selectedDevice != null) {
				Accounts.add(this, selectedDevice, true);
			}
		}
	}

	private void logState(AnalyticsEvent event, AnalyticsParam param, Object value) {
		Map<AnalyticsParam, Object> params = new HashMap<>();
		params.put(param, value);
		Analytics.logEventWithParams(this, event, params);
	}

	private void logStep(AnalyticsEvent event, Object value) {
		logState(event, AnalyticsParam.STATE, value);
	}

	/**
	 * Drops every page after the current one before adding the new fragment. For example, with 4
	 * pages and current index 1, it removes 4-1-1 = 2 pages, adds the new one to make 3, and moves
	 * to index 2.
	 */
	private void pushFragment(Fragment fragment) {
		if (fragments.size() > 0) {
			pauseFragment(fragments.get(viewPager.getCurrentItem()));
		}
		resumeFragment(fragment);

		int itemsToRemove = fragments.size() - viewPager.getCurrentItem() - 1;
		for (int i = 0; i < itemsToRemove; i++) {
			fragments.remove(fragments.size() - 1);
		}
		fragments.add(fragment);

		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	/**
	 * Only moves the pager back. The popped page stays in fragments until the next pushFragment
	 * cuts it off.
	 */
	private void popFragmentView() {
		pauseFragment(fragments.get(viewPager.getCurrentItem()));
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		resumeFragment(fragments.get(viewPager.getCurrentItem()));
	}

	private void showCurrentStep() {
		if (stepStack.size() > 0) {
			Step step = (Step)stepStack.peek();
			pushFragment(step.fragment);
		}

		//Set the step text
		updateStepText();
	}

	/**
	 * Shows the top step's fragment and all five state fields as debug text, or "<no steps>" when
	 * the stack is empty.
	 */
	private void updateStepText() {
		String stepName;
		if (stepStack.size() == 0) {
			stepName = "<no steps>";
		} else {
			Step step = (Step)stepStack.peek();
			StepState ss = step.state;
			stepName = step.fragment.toString();
			stepName += "\nnetwork: " + step.state.network;
			stepName += "\ninstall: " + step.state.install;
			stepName += "\nscan: " + step.state.scan;
			stepName += "\ntrouble: " + step.state.trouble;
			stepName += "\ndone: " + step.state.done;
		}
		stepText.setText(stepName);
	}

	private void pushStep(Step step) {
		stepStack.push(step);
		showCurrentStep();
	}

	/**
	 * finish is called before starting MainActivity, so back from the main screen does not return
	 * here.
	 */
	private void finishWelcome() {
		//Set welcome done flag
		Prefs.markWelcomeDone(this);
		Prefs.setNewWelcome(this, true);
		Prefs.markUpdate33000Done(this);

		//Clear eula flags
		Prefs.clearEula(this);

		//Create an intent to the main activity
		finish();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// On the first page, back leaves the activity. On any later page it goes back one step.
		if (viewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			popStep();
		}
	}

	public ConnectionInfo getSelectedDevice() {
		// Once any account is saved, the current account takes priority over the in-memory
		// selection.
		if (hasSavedDevices()) {
			return Accounts.getCurrent(this);
		} else {
			return selectedDevice;
		}
	}

	public ConnectionInfo[] getDevices() {
		return (ConnectionInfo[]) devices.toArray(new ConnectionInfo[devices.size()]);
	}

	public void onDone() {
		finishWelcome();
	}

	@Override
	public void onDeviceFound(ConnectionInfo device) {
		devices.add(device);
	}

	public void showScanStep() {
		Step step = copyCurrentStep();
		step.state.scan = "show";
		step.fragment = new ServerPickerFragment();
		pushStep(step);
	}

	public void showSkipAllStep() {
		Step step = copyCurrentStep();
		step.state.install = "skip";
		step.state.scan = "skip";
		step.state.trouble = "skip";
		step.state.done = "not connected";
		step.fragment = new WelcomeStatusFragment();
		pushStep(step);
	}

	public void showInstallStep() {
		Step step = copyCurrentStep();
		step.state.install = "show";
		step.fragment = new WelcomeSummaryFragment();
		pushStep(step);
	}

	public void showNetworkInstallStep() {
		Step step = copyCurrentStep();
		step.state.network = "skip";
		step.state.install = "show";
		step.fragment = new WelcomeSummaryFragment();
		pushStep(step);
	}

	public void showTroubleConnectedStep() {
		Step step = copyCurrentStep();
		step.state.trouble = "auto";
		step.state.done = "connected";
		step.fragment = new WelcomeStatusFragment();
		pushStep(step);
	}

	public void showTroubleStep() {
		Step step = copyCurrentStep();
		step.state.trouble = "show";
		step.fragment = new WelcomeLinksFragment();
		pushStep(step);
	}

	/**
	 * Checks conditions in order: permissions granted, saved accounts, found devices, then no WiFi
	 * or Bluetooth. The first match picks the fragment and state, and the final else shows the
	 * install summary.
	 */
	public void startFirstStep() {
		Step step = copyCurrentStep();
		if (isPermissionGranted()) {
			//Required permissions are already granted
			step.state.network = "skip";
			step.state.install = "skip";
			step.state.scan = "show";
			step.fragment = new ServerSearchFragment();
		} else if (hasSavedDevices()) {
			//Saved devices exist
			step.state.network = "auto";
			step.state.install = "auto";
			step.state.scan = "auto";
			step.state.trouble = "auto";
			step.state.done = "connected";
			step.fragment = new WelcomeStatusFragment();
		} else if (hasDevices()) {
			//Devices were found
			step.state.network = "auto";
			step.state.install = "auto";
			step.state.scan = "show";
			step.fragment = new ServerPickerFragment();
		} else if (! isBluetoothAvailable()) {
			//Neither WiFi nor bluetooth available, step should help user set up a network
			step.state.network = "show";
			step.fragment = new WelcomeActionFragment();
		} else {
			//No devices and no saved servers
			step.state.network = "auto";
			step.state.install = "show";
			step.fragment = new WelcomeSummaryFragment();
		}
		pushStep(step);
	}

	public void showTroubleSkipStep() {
		Step step = copyCurrentStep();
		step.state.trouble = "skip";
		step.state.done = "not connected";
		step.fragment = new WelcomeStatusFragment();
		pushStep(step);
	}

	/**
	 * Reads the flag through reflection. Any exception leaves the default of true.
	 */
	public boolean isMobileDataEnabled() {
		boolean mobileDataEnabled = true;
		try {
			Class cmClass = Class.forName(connectivityManager.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
		} catch (Exception e) {
		}
		return mobileDataEnabled;
	}

	public boolean hasDevices() {
		return devices.size() > 0;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Returns true if WiFi is connected, even when there is no Bluetooth adapter. Otherwise it is
	 * true only if a default adapter exists and is enabled.
	 */
	public boolean isBluetoothAvailable() {
		// Get the default adapter
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		//Check WiFi connected
		if (NetUtils.isNetworkTypeConnected(getApplicationContext(), ConnectivityManager.TYPE_WIFI)) {
			return true;
		}

		// Check for Bluetooth support
		if (bluetoothAdapter != null) {
			//Check bluetooth enabled
			if (bluetoothAdapter.isEnabled()) {
				return true;
			}
		}

		return false;
	}

	public boolean hasSavedDevices() {
		return Accounts.getAll(this).size() > 0;
	}

	public void setSkipUpdates(boolean b) {
		skipUpdates = b;
	}

	public void selectDevice(ConnectionInfo info) {
		selectDevice(info, false);
	}

	/**
	 * Only first saves the device as an account. Otherwise only the in-memory selection changes,
	 * and saveState saves it when finishing without saved accounts.
	 */
	public void selectDevice(ConnectionInfo info, boolean first) {
		selectedDevice = info;

		//Save as connected device
		if (first) {
			Accounts.add(this, info, true);
		}
	}

	public void connectDevice(ConnectionInfo info, boolean first) {
		selectDevice(info, first);

		//Saving it as first device already made it the current server and connected; else do that now
		if (!first) {
			Accounts.select(this, info);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the theme is in place before any view is created.
		ActivityTheme.applyTheme(this);
		super.onCreate(savedInstanceState);

		//Set view
		setContentView(R.layout.welcome_steps);
		stepText = (TextView)findViewById(R.id.step_text);
		// fragments, the pager, discovery, handler, devices and stepStack must all exist before
		// startFirstStep, which pushes a page and reads devices.
		fragments = new ArrayList<>();

		viewPager = (ViewPager)findViewById(R.id.view_pager);
		pagerAdapter = new StepPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		//Set up discovery
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		discovery = new BroadcastDiscovery(this, true, this);
		handler = new Handler();
		devices = new HashSet();
		stepStack = new Stack();

		//Save pre-ui state
		hadBluetooth = isBluetoothAvailable();
		hadServer = hasSavedDevices();
		hadInternet = this.isNetworkConnected();

		//Start a backend
		ConnectionManager.initialize(this);

		// Show step
		startFirstStep();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Skipping here also leaves discovery and the probe loop running through the pause.
		if (!skipUpdates) {
			saveState();

			handler.removeCallbacks(stepRefresher);
			discovery.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!skipUpdates) {

			//Start discovery again
			discovery.start();
			handler.post(stepRefresher);

			// Each Bluetooth entry becomes a ConnectionInfo and is added to devices, alongside the
			// servers found by broadcast discovery.
			for (SocketEntry device : SocketHelper.discover(this)) {
				ConnectionInfo info = new ConnectionInfo(device.name.toString(), "", "bt", device.address.toString(), "", "");
				devices.add(info);
			}
		}
		setSkipUpdates(false);
	}

	public void popStep() {
		// Both the stack and the pager move back one only when a step exists. The step text is
		// refreshed in either case.
		if (stepStack.size() > 0) {
			stepStack.pop();
			popFragmentView();
		}

		//Set step name
		updateStepText();
	}
}
