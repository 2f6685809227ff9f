/*
 * A Runnable that brings one LifecycleCallback up to the state its FragmentCallbackHolder owner
 * has reached, using the saved bundle stored under its tag.
 */
package lifecycle.fragment;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class FragmentLifecycleTask implements Runnable {
    final FragmentCallbackHolder owner;
    final LifecycleCallback callback;
    final String tag;

    FragmentLifecycleTask(FragmentCallbackHolder owner, LifecycleCallback callback, String tag) {
        this.owner = owner;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // The state is read again before each step, and calls run in rising order. A state of 2
        // calls f with the bundle, then j, and skips h, k and g. A state of 0 calls nothing.
        if (FragmentCallbackHolder.getState(this.owner) > 0) {
            LifecycleCallback lifecycleCallback = this.callback;
            Bundle bundle = null;
            // The bundle stays null when the owner has no saved state, or when no bundle is stored
            // under this tag.
            if (FragmentCallbackHolder.getSavedState(this.owner) != null) {
                bundle = FragmentCallbackHolder.getSavedState(this.owner).getBundle(this.tag);
            }
            lifecycleCallback.f(bundle);
        }
        if (FragmentCallbackHolder.getState(this.owner) >= 2) {
            this.callback.j();
        }
        if (FragmentCallbackHolder.getState(this.owner) >= 3) {
            this.callback.h();
        }
        if (FragmentCallbackHolder.getState(this.owner) >= 4) {
            this.callback.k();
        }
        if (FragmentCallbackHolder.getState(this.owner) >= 5) {
            this.callback.g();
        }
    }
}
