/*
 * Base for the settings screens: each subclass supplies a title, an analytics page and its rows,
 * and this class ties them to the fragment lifecycle. onAttach stores the host activity, sets the
 * title and creates the backend connection. onResume tracks the page and binds the connection, and
 * onPause unbinds it. Rows are rebuilt by loadItems, which empties the list and lets populateItems
 * refill it. refreshItems is requested on every onStart and again when a backend session attaches.
 */
package com.dorronex.v3.frontend.views.preferences;

import app.listitems.ItemFactory;
import app.listitems.ItemListFragment;
import app.listitems.SelectableItem;
import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import com.dorronex.v3.R;

public abstract class BasePreferencesFragment extends ItemListFragment implements BackendListener {
    /**
     * Null until onBackendAttached runs, and left as it is when the session detaches.
     */
    protected RemoteSession backend;
    protected Intent intent;
    protected Activity activity;
    private BackendConnection lifecycleHelper;

    public BasePreferencesFragment() {
        super(R.layout.fragment_item_list);
    }

    protected abstract int getTitleRes();

    protected abstract AnalyticsEvent getSettingsPage();

    protected abstract void populateItems(List items);

    @Override
    public void loadItems(ArrayList listItems) {
        // Clearing first makes each call rebuild the rows from scratch, so a second refresh does
        // not append a second copy of every row.
        listItems.clear();
        populateItems((List) listItems);
        super.loadItems(listItems);
    }

    protected SelectableItem addItem(List items) {
        SelectableItem item = ItemFactory.createDefaultItem();
        items.add(item);
        return item;
    }

    /**
     * The item is created and returned even when the condition holds, so chained setters still
     * work on it. With condition true the configured row is simply dropped; with false it is
     * added.
     */
    protected SelectableItem addItemUnless(boolean condition, List items) {
        SelectableItem item = ItemFactory.createDefaultItem();
        if (!condition) {
            items.add(item);
        }
        return item;
    }

    /**
     * For rows that need a licence: the row is always listed, but unless the condition holds it is
     * shown disabled and takes no clicks.
     */
    protected SelectableItem addButtonItemUnless(boolean condition, List items) {
        return addItem(items).setEnabledState(condition);
    }

    protected void showToast(int id, boolean longDuration) {
        Toast.makeText(activity, id, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is assigned here. Rows and listeners use it, so populateItems must not run
        // before this.
        activity = (Activity) context;
        activity.setTitle(getTitleRes());
        lifecycleHelper = new BackendConnection(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets onOptionsItemSelected receive the toolbar home item.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the host activity instead of navigating up.
                activity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the connection bound in onResume.
        lifecycleHelper.unbind();
    }

    @Override
    public void onBackendAttached(RemoteSession backend) {
        this.backend = backend;
        // A refresh is requested as soon as a session is available.
        refreshItems();
    }

    @Override
    public void onBackendDetached(RemoteSession backend) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page event is tracked on every onResume, not just once.
        Analytics.trackEvent(activity, getSettingsPage());
        lifecycleHelper.bind(this);
        // A fresh empty Intent is made on every onResume.
        intent = new Intent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested on every start, so values changed elsewhere, such as on a sub-screen, can show
        // when this screen returns.
        refreshItems();
    }
}
