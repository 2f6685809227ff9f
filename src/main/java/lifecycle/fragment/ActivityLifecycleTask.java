/*
 * A Runnable that brings one LifecycleCallback up to the state its ActivityCallbackHolder owner
 * has reached. It reads the owner's state and saved state through the holder's static accessors,
 * and looks up the callback's saved bundle by tag.
 */
package lifecycle.fragment;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class ActivityLifecycleTask implements Runnable {
    final ActivityCallbackHolder owner;
    final LifecycleCallback callback;
    final String tag;

    ActivityLifecycleTask(ActivityCallbackHolder owner, LifecycleCallback callback, String tag) {
        this.owner = owner;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // The state is read again before each step, and the calls run in rising order. A state of
        // 3, for example, calls f with the bundle, then j, then h, and skips k and g. A state of 0
        // calls nothing.
        if (ActivityCallbackHolder.getState(this.owner) > 0) {
            LifecycleCallback lifecycleCallback = this.callback;
            Bundle bundle = null;
            // The bundle stays null when the owner has no saved state; getBundle also returns null
            // when nothing is stored under this tag.
            if (ActivityCallbackHolder.getSavedState(this.owner) != null) {
                bundle = ActivityCallbackHolder.getSavedState(this.owner).getBundle(this.tag);
            }
            lifecycleCallback.f(bundle);
        }
        if (ActivityCallbackHolder.getState(this.owner) >= 2) {
            this.callback.j();
        }
        if (ActivityCallbackHolder.getState(this.owner) >= 3) {
            this.callback.h();
        }
        if (ActivityCallbackHolder.getState(this.owner) >= 4) {
            this.callback.k();
        }
        if (ActivityCallbackHolder.getState(this.owner) >= 5) {
            this.callback.g();
        }
    }
}
