package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;

/**
 * Base for screens that need the backend: keeps the host activity and binds the backend
 * connection while resumed. {@code backend} stays null until the backend attaches.
 */
public abstract class BaseFragment extends Fragment implements BackendListener {
    protected Activity activity;
    protected RemoteSession backend;
    private BackendConnection lifecycleHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        lifecycleHelper = new BackendConnection(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.bind(this);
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
    }

    @Override
    public void onBackendDetached(RemoteSession backend) {
    }
}
