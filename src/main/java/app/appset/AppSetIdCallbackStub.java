/*
 * Receiving side of AppSetIdCallback: transaction code 1 is read into a Status and an h1.f_2, in
 * that order, each through c_2.a, and both are passed to onAppSetIdResult.
 */
package app.appset;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class AppSetIdCallbackStub extends CallbackStubBase implements AppSetIdCallback {
    public AppSetIdCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    protected final boolean onRequest(int code, Parcel parcel, Parcel parcel2, int flags) {
        // Any other code is reported as unhandled by returning false.
        if (code != 1) {
            return false;
        }
        onAppSetIdResult((Status) c_2.a(parcel, Status.CREATOR), (h1.f_2) c_2.a(parcel, h1.f_2.CREATOR));
        return true;
    }
}
