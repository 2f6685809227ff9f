package app.ipc.stub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy base that sends transactions to a remote binder.
 */
public abstract class TransactProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected TransactProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Creates a {@link Parcel} with the interface token preloaded.
     */
    protected final Parcel obtainRequestParcel() {
        // The token must come first so the stub's enforceInterface accepts the parcel. The
        // transact helpers recycle the parcel, so callers must not reuse it afterwards.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends a one-way call with the given transaction id, recycling the request parcel once
     * the call completes.
     */
    protected final void transactAndRecycle(int transactionId, Parcel data) {
        // One-way with a null reply, so no remote exception can come back. The data parcel is
        // recycled even if transact throws.
        try {
            try {
                binder.transact(transactionId, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            // Lets a RemoteException escape without a throws clause; callers receive it unchecked.
            throw rethrow(thrown);
        }
    }

    /**
     * Performs a two-way transaction and rethrows any exception reported in the reply.
     */
    protected final void transactAndReadException(int transactionId, Parcel data)
            throws RemoteException {
        // Only the exception status is read; any reply payload is dropped when both parcels are
        // recycled.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(transactionId, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes this cast a no-op, so the original throwable propagates unchanged.
        // The return type only allows writing "throw rethrow(...)".
        throw (T) thrown;
    }
}
