/*
 * Binder interface through which a result arrives as a Status plus an h1.f_2.
 */
package app.appset;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {
    void onAppSetIdResult(Status status, h1.f_2 result);
}
