/*
 * Wraps a non-null Activity so callers can check whether it is a FragmentActivity before using it
 * as one.
 */
package lifecycle.fragment;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

public class LifecycleHost {
    private final Object host;

    public LifecycleHost(Activity activity) {
        Objects.requireNonNull(activity, "Activity must not be null");
        this.host = activity;
    }

    public final Activity getActivity() {
        return (Activity) this.host;
    }

    public final FragmentActivity getFragment() {
        // Throws ClassCastException unless isFragment() returns true.
        return (FragmentActivity) this.host;
    }

    public final boolean isFragment() {
        return this.host instanceof FragmentActivity;
    }

    public final boolean isActivity() {
        // Always true here, because the constructor only accepts an Activity and the field never
        // changes.
        return this.host instanceof Activity;
    }
}
