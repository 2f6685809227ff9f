/*
 * Base activity that wraps each subclass screen in a navigation drawer frame. onCreate picks a
 * phone or tablet frame layout, wires the NavigationView, the server header and an
 * ActionBarDrawerToggle, and subscribes to server-list updates. Subclasses then call
 * setContentView, which places their layout inside that frame. On phones a menu tap is stored and
 * acted on only once the drawer has finished closing, while in tablet mode it navigates at once
 * and the drawer indicator is off. The drawerLocked flag links the lock helpers to the toggle
 * callbacks, which release a lock on open and reapply it on close.
 */
package com.dorronex.v3.frontend.views.menu;

import app.accounts.Accounts;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.events.ServersUpdatedEvent;
import app.menu.MenuFragment;
import app.session.BackendConnection;
import app.session.ConnectionInfo;
import app.util.AppUtil;
import app.util2.Prefs;
import com.dorronex.v3.R;
import app.utils.DialogHelper;
import features.Features;
import theme.ActivityTheme;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.dorronex.v3.frontend.quickactions.QuickActions;
import com.dorronex.v3.frontend.quickactions.QuickActionsConfigActivity;
import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.frontend.views.SubscriptionActivity;
import com.dorronex.v3.frontend.views.preferences.PreferencesActivity;
import com.dorronex.v3.frontend.views.servers.ServersActivity;
import com.dorronex.v3.frontend.views.status.StatusActivity;
import com.dorronex.v3.frontend.widget.WidgetConfigActivity;
import com.dorronex.v3.wear.WearHandheldService;

import java.util.List;

public abstract class BaseDrawerActivity extends AppCompatActivity {

	private CharSequence title;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
    private NavDrawerHeaderView headerView;
    private ActionBarDrawerToggle drawerToggle;

	/**
	 * Menu id picked last; starts on the main entry and is read by navigateTo when a deferred
	 * phone navigation fires.
	 */
	private int selectedMenuId = R.id.nav_main;
	/**
	 * Set by a phone-mode menu tap and cleared after onDrawerClosed has navigated, so each tap
	 * navigates once.
	 */
	private boolean pendingNavigation = false;
	/**
	 * Records that a lock was requested; it stays true while a drawer is open so the close
	 * callback can call lockDrawer again.
	 */
	private boolean drawerLocked = false;
	/**
	 * True only when the device is a tablet and the tablet menu preference is on; set once in
	 * onCreate.
	 */
	private boolean tabletMode = false;
    /**
     * Tablet navigation hint dialog, kept so onDestroy can dismiss it.
     */
    private Dialog dialog;

	/**
	 * This object, not the activity, is what gets registered with EventBus in onCreate and
	 * unregistered in onDestroy.
	 */
	private ServersEventSubscriber serversEventSubscriber = new ServersEventSubscriber();

	// Setup the menu
	private void addMenuFragment() {
		MenuFragment fragment = new MenuFragment();
		// replace swaps out any fragment already in MenuFragmentPanel instead of stacking a second
		// one.
		getSupportFragmentManager().beginTransaction().replace(R.id.MenuFragmentPanel, fragment).commit();
	}
	
	// Set the subscription title and the rate item visibility
    protected void updateMenuTitles(){
		// The subscription entry shows either the your-subscription or the upgrade title, and the
		// rate entry is visible only in the paid version; onCreate runs this before the header is
		// read, and subclasses can run it again.
		if( Features.isSubscribed(getApplicationContext()) ){
			navigationView.getMenu().findItem(R.id.nav_subscription).setTitle(R.string.your_subscription);
		} else {
			navigationView.getMenu().findItem(R.id.nav_subscription).setTitle(R.string.upgrade);
		}
		
		if( AppUtil.isPaidVersion(getApplicationContext())){
			navigationView.getMenu().findItem(R.id.nav_rate).setVisible(true);
		} else {
			navigationView.getMenu().findItem(R.id.nav_rate).setVisible(false);
		}
	}

	private void closeDrawer(int drawer) {
		drawerLayout.closeDrawer(drawer, true);
	}

    private void dismissDialog()
    {
        if( dialog != null && dialog.isShowing() )
            dialog.dismiss();
    }

	// Returns true if any of the drawers are open.
	protected boolean isAnyDrawerOpen() {
		return (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END));
	}

    private boolean isDrawerLocked(int drawer){
        int drawerLockMode = drawerLayout.getDrawerLockMode(drawer);
        // Both locked-closed and locked-open count as locked; unlocked and undefined modes do not.
        return (drawerLockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED || drawerLockMode == DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    protected boolean isStartDrawerLocked(){
		return isDrawerLocked(GravityCompat.START);
	}

    private boolean isDrawerOpen(int drawer){
        return drawerLayout.isDrawerOpen(drawer);
    }

    // Is the start drawer open?
	protected boolean isStartDrawerOpen() {
		return isDrawerOpen(GravityCompat.START);
	}

    protected boolean isEndDrawerOpen() {
        return isDrawerOpen(GravityCompat.END);
    }

	// Lock the drawer closed
	protected void lockDrawer() {
		// Locks both edges; because drawerLocked is set, every later drawer close calls this again
		// through the toggle callback.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLocked = true;
	}

	// Locks a given side of the drawer
	protected void lockDrawerEdge(int side) {
		// Only the given side is locked, but the shared flag means the next close relocks both
		// sides through lockDrawer.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, side);
		drawerLocked = true;
	}

    private void refreshHeader(){
        // Reads all stored accounts and the current one each time, so the header reflects the
        // latest list; called from onCreate and from the EventBus subscriber.
        List servers = Accounts.getAll(this);
        ConnectionInfo connectionInfo = Accounts.getCurrent(this);
        headerView.setServers(servers, connectionInfo);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The toggle is null until setupDrawerToggle has run in onCreate.
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

    public void openStartDrawer(){
        // In tablet mode this does nothing, so selecting a server there leaves the drawer as it
        // is.
        if(!tabletMode)
            openDrawer(GravityCompat.START);
    }

    private void openDrawer(int drawer){
        drawerLayout.openDrawer(drawer, true);
    }

    public void openEndDrawer(){
        openDrawer(GravityCompat.END);
    }

    protected void closeStartDrawer() {
		closeDrawer(GravityCompat.START);
	}

	protected void closeEndDrawer() {
		closeDrawer(GravityCompat.END);
	}

	/**
	 * Hook for subclasses, called from the toggle's close callback before options are invalidated
	 * and any pending navigation runs.
	 */
	public void onDrawerClosed() {

	}

	/**
	 * Hook for subclasses, called from the toggle's open callback before the options menu is
	 * invalidated.
	 */
	public void onDrawerOpened() {
	}

    private void setupNavigation(){
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Stored in both modes because the phone path reads it later in onDrawerClosed.
                selectedMenuId = item.getItemId();
                if (tabletMode) {
                    navigateTo(selectedMenuId);
                } else {
                    // Navigation waits for onDrawerClosed, so the next activity starts only after
                    // the drawer has closed.
                    pendingNavigation = true;
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // Returning true lets NavigationView show the item as selected.
                return true;
            }
        });

        headerView.setOnItemSelectedListener(new NavDrawerHeaderView.ItemSelectedListener() {
            @Override
            public void onItemSelected(ConnectionInfo serverId) {
                // Header picks go through the protected onServerSelected so subclasses can change
                // the reaction.
                BaseDrawerActivity.this.onServerSelected(serverId);
            }
        });
    }

    // On server selected
    protected void onServerSelected(ConnectionInfo serverId) {
        // The choice is stored, and the backend reconnected, before the drawer is reopened.
        Accounts.select(this, serverId);

        openStartDrawer();
    }

	// Navigate to a page (activity) based on menu id
    public void navigateTo(int menuItem) {
        Intent intent;

        // Ids not matched by any case fall through and do nothing.
        switch (menuItem) {
            case R.id.nav_main:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("fragment", 0);
                startActivity(intent);
                break;

            case R.id.nav_quick_actions:
                startActivity(new Intent(this, QuickActionsConfigActivity.class));
                break;

            case R.id.nav_widget:
                startActivity(new Intent(this, WidgetConfigActivity.class));
                break;

            case R.id.nav_share:
                AppUtil.share(this);
                break;

            case R.id.nav_rate:
                Analytics.trackEvent(this, AnalyticsEvent.RATE);

                // The rate request is recorded in prefs before the store page for the package from
                // AppUtil is opened.
                Prefs.markRateAsked(this);
                String storePackage = AppUtil.getStorePackage(this);
                DialogHelper.openStorePage(this, storePackage);
                break;

            case R.id.nav_subscription:
                intent = new Intent(this, SubscriptionActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_servers:
                intent = new Intent(this, ServersActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_status:
                intent = new Intent(this, StatusActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_settings:
                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_disconnect:
                // Unlike the other entries this opens no screen; it stops the connection and both
                // services and then finishes this activity.
                BackendConnection.disconnect(this);
                WearHandheldService.stop(this);
                QuickActions.stop(this);
                finish();
                break;
        }
    }

    private void showTabletDialog()
    {
        // Full-screen, title-less dialog on a transparent background; it closes on a tap outside
        // or on the got-it button.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_navigation_hint);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.findViewById(R.id.gotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // Inflates the given layout into the content container of this activity.
	@Override
	public void setContentView(int resId) {
		LayoutInflater inflater = getLayoutInflater();
		// With a null root the layout's own root layout attributes are dropped, and the container
		// supplies default params in addView.
		View content = inflater.inflate(resId, null, false);

		// R.id.content exists only after onCreate has installed the frame, so subclasses must call
		// this after super.onCreate; index 0 puts the content beneath the container's other
		// children.
		ViewGroup fl = (ViewGroup) findViewById(R.id.content);
		fl.addView(content, 0);
	}

	// Instantiate the menu drawer.
	protected boolean setupDrawerToggle() {
        // Toggle callbacks carry the shared state: opening releases a requested lock, closing
        // reapplies it and then runs any pending navigation.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer)
        {

			public void onDrawerOpened(View view)
            {
                super.onDrawerOpened(view);
				BaseDrawerActivity.this.onDrawerOpened();
				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu();
				// A drawer opened from code releases a requested lock while it is open.
				// drawerLocked stays true, so closing can relock.
				if (drawerLocked)
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
				BaseDrawerActivity.this.onDrawerClosed();
				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu();
				if (drawerLocked) {
					lockDrawer();
				}
				// Relocking happens first; then the id saved by the menu listener is navigated to
				// and the flag cleared.
				if (pendingNavigation) {
					navigateTo(selectedMenuId);
					pendingNavigation = false;
				}
			}
		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the indicator with the drawer's current state; onPostCreate calls it
        // again after restored state is applied.
        drawerToggle.syncState();

        // The result tells onCreate whether to call applyPostCreate: true on phones, false in
        // tablet mode.
        if (!tabletMode)
            return true;

        // In tablet mode the drawer indicator is disabled.
        setDrawerIndicatorEnabled(false);
        return false;
	}

	// Unlock the drawer
	protected void unlockDrawer() {
		// Clearing the flag stops later closes from relocking.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerLocked = false;
	}

	protected void setDrawerIndicatorEnabled(boolean enabled) {
		if (drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(enabled);
		}
	}

	protected void toggleStartDrawer() {
		if (isStartDrawerOpen()) {
			closeStartDrawer();
		} else {
			openStartDrawer();
		}
	}

	@Override
	public void onBackPressed() {
        // Back closes both drawers when either is open instead of leaving; the null check covers a
        // back press before the layout has been found.
        if (drawerLayout != null && isAnyDrawerOpen()){
			closeStartDrawer();
			closeEndDrawer();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any layout is inflated.
		ActivityTheme.applyTheme(this);
		super.onCreate(savedInstanceState);

		// A tablet with the preference off gets the phone frame and behaves as a phone.
		tabletMode = ActivityTheme.isTablet(this) && Prefs.isTabletShowMenu(this);

        int contentId = tabletMode ? R.layout.activity_navigation_tablet : R.layout.activity_navigation;
        // super is called here because this class's own setContentView adds into the frame and
        // needs it to exist already.
        super.setContentView(contentId);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation);

        updateMenuTitles();

        // The header is the NavigationView's first header; it must be assigned before
        // setupNavigation and refreshHeader use it.
        headerView = (NavDrawerHeaderView) navigationView.getHeaderView(0);
        addMenuFragment();
        setupNavigation();
        if (setupDrawerToggle())
            ActivityTheme.applyPostCreate(this);
        refreshHeader();
        EventBus.getDefault().register(serversEventSubscriber);
        if (tabletMode){

            // In tablet mode the hint dialog appears only when Prefs.consumeNavigateCoach returns
            // true.
            if (Prefs.consumeNavigateCoach(this)) {
                showTabletDialog();
            }
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Unregistering pairs with the register in onCreate; dismissing the dialog keeps it from
        // outliving the activity window.
        EventBus.getDefault().unregister(serversEventSubscriber);
        dismissDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle handles only its own item and is skipped in tablet mode. If the start drawer
		// is unlocked, the toggle has already opened or closed it; if locked, this code closes the
		// end drawer and toggles the start drawer itself.
		if (!tabletMode && drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {

            if (!isStartDrawerLocked()) {
                return true;
            }

            closeEndDrawer();
            toggleStartDrawer();
            return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null) {
			// Re-syncs the indicator after restored instance state has set the drawer's open
			// state.
			drawerToggle.syncState();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Both overloads set the action bar title and keep the text in title; the resource form
		// resolves the string first.
		getSupportActionBar().setTitle(title);
		this.title = title;
	}

	@Override
	public void setTitle(int titleId) {
		getSupportActionBar().setTitle(titleId);
		title = getString(titleId);
	}

    public class ServersEventSubscriber
    {
        @Subscribe
        public void onServersListUpdated(ServersUpdatedEvent event){
            // Any ServersUpdatedEvent reloads the account list into the header.
            refreshHeader();
        }
    }

}
