/*
 * Hosts the main remotes screen: a tabbed ViewPager, a connection-status header and a button bar
 * that mirrors the menu items. A BackendConnection attaches this fragment as session and remote
 * listener, and the fragment detaches it again in the paired lifecycle override. Session callbacks
 * drive the UI: a sync start hides the header and requests remotes, progress updates resize or
 * close a horizontal progress dialog, and a sync stop shows a retrying message. The static
 * selectedTab keeps the chosen page across fragment instances.
 */
package com.dorronex.v3.frontend.views.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.ConnectionStatus;
import com.Calsanex.Remote2.Preferences;
import com.Calsanex.Remote2.servers.ServerRegistry;
import com.dorronex.v3.backend.core.BackendConnection;
import com.dorronex.v3.backend.core.RemoteListener;
import com.dorronex.v3.backend.core.RemoteSession;
import com.dorronex.v3.backend.core.SessionListener;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.frontend.UpgradePrompt;
import com.dorronex.v3.frontend.views.InputHandler;
import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.frontend.views.ViewsUtil;
import com.dorronex.v3.frontend.views.preferences.PreferencesLauncher;
import com.dorronex.v3.frontend.voice.VoiceHelper;

import java.util.ArrayList;

public class MainFragment extends Fragment implements SessionListener, RemoteListener, InputHandler {

	/**
	 * -1 means no tab has been chosen yet. setupPager then fills it from the default-tab
	 * preference. Being static, it outlives a single fragment instance.
	 */
	static public int selectedTab = -1;

    /**
     * Used both to start voice input and to recognise its result in onActivityResult.
     */
    public static final int REQUEST_CODE_VOICE = 0;

	BackendConnection presenter;
	MainPagerAdapter pagerAdapter;

	private View rootView;
	private ViewPager pager;
	private View header;
	private TextView headerText;
	private ProgressDialog progressDialog;
    private PagerSlidingTabStrip tabStrip;

	MainActivity mainActivity;

    /**
     * Stays null until onSessionAttached. onSyncStateChanged and refreshConnectionState
     * dereference it.
     */
    private RemoteSession connection;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		f(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) q();
        mainActivity.setTitle(R.string.title_remotes);
        presenter = new BackendConnection(mainActivity);
	}

	@Override
	public void I() {
		super.I();
		// The fragment serves as both session and remote listener and becomes the activity's input
		// handler. The matching override below undoes both and closes any open progress dialog.
		presenter.attach(this, this);
		mainActivity.setInputHandler(this);
	}

	@Override
	public void J() {
		super.J();
		presenter.detach();
		mainActivity.setInputHandler(null);
		dismissProgress();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment, container, false);

		header = rootView.findViewById(R.id.header);
		header.setOnClickListener(new HeaderClickListener(this));
		headerText = (TextView)rootView.findViewById(R.id.header_text);

		setupPager(rootView);
        setupMenuButtons(rootView);

		return rootView;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful voice request goes to VoiceHelper, along with the current session.
        // Every other result is passed to the superclass.
        if (requestCode == REQUEST_CODE_VOICE && resultCode == Activity.RESULT_OK)
            VoiceHelper.handleResult(mainActivity, connection, data, null);
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.remotes, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void a(Menu menu) {
		// The voice item's visibility is set here only when the activity uses an options menu.
		// Otherwise the button bar holds the voice button.
		if (ViewsUtil.usesOptionsMenu(mainActivity))
            menu.findItem(R.id.menu_voice).setVisible(Preferences.isVoiceEnabled(mainActivity));
	}


	@Override
	public boolean a(MenuItem item) {
		handleMenuItem(item.getItemId());
		return true;
	}

	private void setupPager (View view) {
		pager = (ViewPager)view.findViewById(R.id.pager);

		pagerAdapter = new MainPagerAdapter(this, t());
		pager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new PageChangeListener(this));

        // Example: on the first setup the value is -1, so a default-tab preference of 1 opens page
        // 1. Later instances reuse whatever value is stored.
        if (MainFragment.selectedTab == -1)
			MainFragment.selectedTab = Preferences.getDefaultTab(mainActivity);

		pager.setCurrentItem(selectedTab);
	}

    private void setupMenuButtons (View view) {
        MenuClickListener menuListener = new MenuClickListener(this);
        view.findViewById(R.id.menu_refresh).setOnClickListener(menuListener);
        view.findViewById(R.id.menu_voice).setOnClickListener(menuListener);
        view.findViewById(R.id.menu_options).setOnClickListener(menuListener);
        view.findViewById(R.id.menu_share).setOnClickListener(menuListener);

        // The voice button follows the voice preference, and the whole button bar is hidden when
        // the is_landscape resource is true.
        view.findViewById(R.id.menu_voice).setVisibility(Preferences.isVoiceEnabled(mainActivity) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.buttonbar).setVisibility(r().getBoolean(R.bool.is_landscape) ? View.GONE : View.VISIBLE);
    }

    private void handleMenuItem(int menuId) {
        switch (menuId) {
            case R.id.menu_refresh:
                // The remotes page is looked up at position 0 through a reference that can yield
                // null. In that case the refresh does nothing.
                MainRemotesFragment remotesFragment = (MainRemotesFragment) pagerAdapter.getFragmentReference(0).get();
                if (remotesFragment != null) remotesFragment.refresh();
                break;
            case R.id.menu_voice:
                VoiceHelper.startListening(this, REQUEST_CODE_VOICE);
                break;
            case R.id.menu_options:
                PreferencesLauncher.show(mainActivity);
                break;
            case R.id.menu_share:
                mainActivity.share();
                break;
        }
    }

    @Override
    public void onSessionAttached(RemoteSession newConnection) {
        connection = newConnection;
        // If the new session already holds remotes, the sync counts as complete and any progress
        // dialog closes.
        refreshConnectionState();
	}

	@Override
	public void onSessionDetached(RemoteSession session) {
	}

	@Override
	public void onSyncStateChanged(boolean syncStarted) {
		if (syncStarted) {
			refreshConnectionState();
			hideHeader();
			UpgradePrompt.onSyncStarted();
			// A full-version prompt is shown when required, but the remotes are still requested
			// afterwards.
			if (connection.requiresFullVersion())
				UpgradePrompt.showFullVersionRequired(mainActivity);
			connection.requestRemotes();
		} else {
			dismissProgress();
			UpgradePrompt.onSyncStopped();
			// The not-connected prompt appears only when servers are registered. The header then
			// reads, for example, "<server name>: <status message> <retrying text>".
			if (ServerRegistry.getAll(mainActivity).size() > 0) {

				UpgradePrompt.showNotConnected(mainActivity);
				if (Preferences.hasLastServer(mainActivity)) {
					showHeader(Preferences.getLastServer(mainActivity).name + ": " + ConnectionStatus.getMessage() + " " + b(R.string.retrying));
				}
			}
		}
	}

	@Override
	public void onRemoteAccessChecked(boolean premiumOnly) {
		if (!premiumOnly)
			UpgradePrompt.showRemoteUnavailable(mainActivity);
	}

	@Override
	public void onServerAccessChecked(boolean premiumOnly) {
		if (!premiumOnly)
			UpgradePrompt.showServerUnavailable(mainActivity);
	}

	@Override
	public void onSyncProgress(String serverId, int currentPacket, int numPackets) {
		// The dialog is shown while currentPacket is below numPackets and closed once they are
		// equal. For example, 3 of 10 shows progress 3 with a maximum of 10, and 10 of 10 closes
		// it.
		if (currentPacket < numPackets)
			showProgress(serverId, currentPacket, numPackets);
		else dismissProgress();
	}

	@Override
	public void onPacket(Packet packet) {
	}


	@Override
	public void onPackets(ArrayList packets) {
		// Receiving the packet list is treated as the end of the sync.
		onSyncComplete();
	}

	private void showProgress(String serverId, int currentPacket, int numPackets) {

		// A new dialog replaces the old one when the total changes. For example, a dialog with a
		// maximum of 10 is dismissed and recreated, titled with the server id, when a sync of 20
		// packets begins.
		if (progressDialog == null || numPackets != progressDialog.getMax()) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = new ProgressDialog(mainActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(serverId);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		progressDialog.setMax(numPackets);
		progressDialog.setProgress(currentPacket);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next showProgress builds a fresh dialog.
			progressDialog = null;
		}
	}

	private void showHeader (String title) {
		headerText.setText(title);
		header.setVisibility(View.VISIBLE);
	}

	private void hideHeader () {
		header.setVisibility(View.GONE);
	}

	private void refreshConnectionState() {
		if (connection.getRemotes() != null)
			onSyncComplete();
	}

	private void onSyncComplete() {
		dismissProgress();
	}

    @Override
    public void onLayoutLoaded(String sourceId, Layout layout) {

    }

    @Override
    public void onLayoutUpdated(String sourceId, Layout layout) {

    }

    @Override
    public void onAction(String remoteId, Action action) {

    }


    @Override
	public boolean handleKeyDown(View v, KeyEvent keyevent) {
		// None of these input hooks consume events; returning false leaves the activity's default
		// handling in place.
		return false;
	}

	@Override
	public boolean handleKeyUp(View v, KeyEvent keyevent) {
		return false;
	}

	@Override
	public boolean handleKeyLongPress(View v, KeyEvent keyevent) {
		return false;
	}

	@Override
	public boolean handleTouch(MotionEvent me) {
		return false;
	}

	@Override
	public boolean handleBack() {
		// Back first returns the pager to the default tab and consumes the press. On the default
		// tab it returns false so the activity handles back.
		int current = Preferences.getDefaultTab(mainActivity);
		if (pager.getCurrentItem() != current) {
			pager.setCurrentItem(current, true);
			return true;
		}
		return false;
	}

	@Override
	public void onStateChanged(int state) {
		// The adapter is rebuilt so that every page is recreated for the new state, and the page
		// index from before the rebuild is restored.
		int selected = pager.getCurrentItem();
		pagerAdapter = new MainPagerAdapter(this,
				t());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(selected);
	}
}
