/*
 * Base for server-side Binder objects. The constructor attaches this object under the descriptor.
 * onTransact checks the interface token on calls with codes up to 0x00FFFFFF, then hands each call
 * to the subclass's onTransactInternal.
 */
package app.ipc.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side Binder stub that enforces the interface token before dispatching
 * transactions to subclasses.
 */
public abstract class TransactStubBase extends Binder implements IInterface {
    protected TransactStubBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes above the last user transaction code go to Binder's own handler first. They reach
        // the subclass, without a token check, only when that handler returns false.
        if (code > 0x00FFFFFF) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return onTransactInternal(code, data, reply, flags);
    }

    /**
     * Dispatches the transaction to the subclass.
     */
    protected abstract boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags);
}
