package app.ipc.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy base providing common operations for sending transactions to a
 * remote binder.
 */
public abstract class ProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected ProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Prepares a {@link Parcel} containing the interface token expected by the remote.
     */
    protected final Parcel obtainRequestParcel() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Executes a binder transaction and waits for a reply, recycling the input parcel
     * once the transaction completes.
     */
    protected final Parcel transactForReply(int transactionCode, Parcel data) throws RemoteException {
        // On success the caller owns the returned reply and must recycle it.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(transactionCode, data, reply, 0);
            // Rethrows an exception the remote wrote into the reply. On success the payload
            // follows this status.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
