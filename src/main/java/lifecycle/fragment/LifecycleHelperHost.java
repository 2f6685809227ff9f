/*
 * The contract a host provides so that lifecycle helpers can start activities for results, reach
 * the Activity, and find or register LifecycleCallbacks by tag.
 */
package lifecycle.fragment;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleHelperHost {
    void startActivityForResult(Intent intent, int requestCode);
    Activity getActivity();
    LifecycleCallback findCallback(String tag, Class clazz);
    void registerCallback(String tag, LifecycleCallback callback);
}
