/*
 * Abstract screen that lists remotes in a RecyclerView inside a ViewFlipper: child 0 is the empty
 * message, 1 the loading state, 2 the list. onCreateView builds every view and the adapter, so the
 * show, hide, refresh and cache helpers work only after it has run. Subclasses load the data and
 * answer the abstract hooks, where taps on items, toolbar buttons, menu items, retry, the error
 * view and pull-to-refresh all end up. The scroll position is saved in onPause and applied once by
 * the next showRemotes.
 */
package app.remotes;

import features.Features;
import app.util.AppUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteListFragment extends Fragment {

    private RecyclerView recyclerView;
    private RemoteListAdapter adapter;

    private View emptyView;
    private TextView errorText;
    private TextView emptyText;
    private Parcelable layoutState;
    private SwipeRefreshLayout refreshLayout;

    private ViewFlipper viewFlipper;

    protected boolean isListLayout;

    /**
     * The position is resolved through getRemote, which gives null past the end, so a tap on a row
     * that just vanished does nothing.
     */
    private RemoteListAdapter.OnItemClickListener clickListener = new RemoteListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            Remote remote = adapter.getRemote(position);
            if (remote != null)
                onRemoteClick(remote);
        }
    };

    /**
     * Unresolved long presses return false so the event is not consumed.
     */
    private RemoteListAdapter.OnItemLongClickListener longClickListener = new RemoteListAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(int position, View view) {
            Remote remote = adapter.getRemote(position);
            if (remote != null) {
                return onRemoteLongClick(remote);
            }
            return false;
        }
    };

    private void setupViews(View rootView) {
        // One listener serves all three toolbar buttons and passes the view id. onOptionSelected
        // also receives menu item ids from onOptionsItemSelected, so both share one id space.
        View.OnClickListener optionsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionSelected(view.getId());
            }

        };

        rootView.findViewById(R.id.action_refresh).setOnClickListener(optionsListener);
        rootView.findViewById(R.id.action_voice).setOnClickListener(optionsListener);
        rootView.findViewById(R.id.action_add_remote).setOnClickListener(optionsListener);

        rootView.findViewById(R.id.action_voice).setVisibility(app.util2.Prefs.isVoice(rootView.getContext()) ? View.VISIBLE : View.GONE);
        // This view is hidden when the boolean resource is true. onCreateView may hide it again afterwards.
        rootView.findViewById(R.id.remote_list_toolbar).setVisibility(!getResources().getBoolean(R.bool.remote_list_toolbar_hidden) ? View.VISIBLE : View.GONE);
    }

    public void cacheIcon(String remoteId, Bitmap bitmap) {
        adapter.cacheIcon(remoteId, bitmap);
    }

    protected void clearRemotes() {
        adapter.clearAll();
    }

    /**
     * Drops the decoded icons, so rows decode their remote's icon again when next bound.
     */
    protected void clearCache() {
        adapter.clearIcons();
    }

    /**
     * hideEmpty and showError toggle the same error_view, while showEmpty switches the flipper
     * child instead.
     */
    protected void hideEmpty() {

        emptyView.setVisibility(View.GONE);
    }

    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    protected void showError(String error) {
        errorText.setText(error);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showLoading() {

        viewFlipper.setDisplayedChild(1);
    }

    protected void showEmpty(int resId) {

        viewFlipper.setDisplayedChild(0);
        emptyText.setText(resId);
    }

    protected void startRefreshing() {

        refreshLayout.setRefreshing(true);
    }

    protected void showRemotes(List<Remote> remotes) {

        adapter.setRemotes(remotes);
        // The saved state is applied only after the new data is in the adapter, so the restored
        // offset refers to the refreshed rows. Nulling it makes the restore happen once.
        if (layoutState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            layoutState = null;
        }
        viewFlipper.setDisplayedChild(2);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.remote_list_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_remote_list, container, false);

        emptyView = rootView.findViewById(R.id.error_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmptyViewClick();
            }
        });
        errorText = rootView.findViewById(R.id.error_text);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh starts disabled, so onRefresh can fire only once the layout has been
        // enabled.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.refresh_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RemoteListFragment.this.onRefresh();
            }
        });

        setupViews(rootView);

        Context context = inflater.getContext();

        // This check must stay after setupViews; otherwise setupViews would set the toolbar back
        // from the boolean resource for restricted contexts.
        if (Features.isRestricted(context)) {
            rootView.findViewById(R.id.remote_list_toolbar).setVisibility(View.GONE);
        }

        GridLayoutManager layoutManager;
        // The preference is compared ignoring case, and any value other than "list" gives the
        // grid.
        isListLayout = app.util2.Prefs.getRemotes(context).equalsIgnoreCase("list");
        if (isListLayout) {
            int iconSize = AppUtil.dpToPx(context, 80.0f);
            layoutManager = new GridLayoutManager(context, 1);
            // Each adapter gets a new list of its own, which setRemotes and clearAll later change
            // in place.
            adapter = new RemoteListAdapter(context, R.layout.item_remote_list_row, iconSize, new ArrayList<Remote>());
        } else {
            int spanCount = RemoteListAdapter.computeSpanCount(context);
            // Each grid icon is as wide as one column by integer division: for example, a
            // 1080-pixel-wide screen with 3 spans gives 360-pixel icons.
            int iconSize = context.getResources().getDisplayMetrics().widthPixels / spanCount;
            layoutManager = new GridLayoutManager(context, spanCount);
            adapter = new RemoteListAdapter(context, R.layout.item_remote_grid_cell, iconSize, new ArrayList<Remote>());
        }

        adapter.setOnItemClickListener(clickListener);
        adapter.setOnItemLongClickListener(longClickListener);

        recyclerView = rootView.findViewById(R.id.remote_list);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that item changes never alter the RecyclerView's own size, so they need not
        // relayout its parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRetry();
            }
        });

        viewFlipper = rootView.findViewById(R.id.remote_list_flipper);
        emptyText = rootView.findViewById(R.id.empty_text);

        // The placeholder remote is always shown and, like the retry button, calls onRetry.
        View placeholderRemote = rootView.findViewById(R.id.placeholder_remote);
        placeholderRemote.setVisibility(View.VISIBLE);
        placeholderRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRetry();
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onOptionSelected(item.getItemId());
        // Every item is reported as handled, including ids the subclass does not recognise.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // recyclerView is null until onCreateView runs, and the cast relies on the
        // GridLayoutManager installed there.
        if (recyclerView != null) {
            GridLayoutManager gm = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutState = gm.onSaveInstanceState();
            layoutState.toString();
        }
    }

    /**
     * The hooks below are called from view callbacks on the main thread; the result of
     * onRemoteLongClick decides whether the long press is consumed.
     */
    protected abstract void onOptionSelected(int itemId);

    protected abstract void onEmptyViewClick();

    protected abstract void onRetry();

    protected abstract void onRefresh();

    protected abstract void onRemoteClick(Remote remote);

    protected abstract boolean onRemoteLongClick(Remote remote);
}
