/*
 * Base for proxies that call across a held IBinder. A subclass fills the Parcel from
 * obtainRequestParcel, which already carries the interface token, and hands it to transact with a
 * code. transact makes a blocking call with flags 0 and rethrows any exception that the remote
 * side wrote into the reply.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AppSetServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AppSetServiceProxy(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected final void transact(int code, Parcel parcel) {
        try {
            Parcel obtain = Parcel.obtain();
            try {
                this.binder.transact(code, parcel, obtain, 0);
                obtain.readException();
            } finally {
                // Both parcels are recycled in finally, even when the call or readException
                // throws, so a request parcel must not be touched after transact.
                parcel.recycle();
                obtain.recycle();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
