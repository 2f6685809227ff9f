/*
 * Binder base for the callback stub. Attaching itself as the local interface lets same-process
 * callers get this object back directly. onTransact checks the interface token before handing
 * codes to the subclass's onRequest.
 */
package app.appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStubBase extends Binder implements IInterface {
    protected CallbackStubBase(String str) {
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Codes up to 16777215, Binder's last user transaction code, must carry the matching token
        // or enforceInterface throws. Higher system codes go to Binder first and reach onRequest
        // only when Binder does not handle them.
        if (code <= 16777215) {
            parcel.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, parcel, reply, flags)) {
            return true;
        }
        return onRequest(code, parcel, reply, flags);
    }

    protected abstract boolean onRequest(int code, Parcel parcel, Parcel reply, int flags);
}
