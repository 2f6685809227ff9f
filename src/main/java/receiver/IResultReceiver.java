/*
 * Binder IPC contract for sending a result code and an optional Bundle. Stub is the receiving
 * side: it registers itself as the local implementation and turns incoming transaction code 1 into
 * onResult. Proxy is the sending side: it writes the same fields into a parcel and makes a one-way
 * transaction. asInterface picks between a local Stub and a Proxy for a given binder.
 */
package receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void onResult(int resultCode, Bundle bundle);

    abstract class Stub extends Binder implements IResultReceiver {

        /**
         * Client-side wrapper used when the binder does not resolve to a local IResultReceiver,
         * for example across processes.
         */
        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * The write order (token, result code, presence flag 1 or 0, bundle) must match the
             * reads in onTransact. The call is one-way with no reply parcel, so it returns without
             * waiting. A RemoteException is swallowed, and the parcel is recycled in every case.
             */
            public void onResult(int resultCode, Bundle bundle) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Attaching under the descriptor is what lets queryLocalInterface return this object in
         * the same process.
         */
        public Stub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Returns null for a null binder, the local object if one is registered under the
         * descriptor, and otherwise a new Proxy.
         */
        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IResultReceiver)) {
                return new Proxy(binder);
            }
            return (IResultReceiver) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must carry the descriptor token, so a parcel written for
            // another interface is rejected before it is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            // For this code the stub answers with its descriptor string in the reply.
            if (code == 1598968902) {
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            } else if (code == 1) {
                // Reads the result code, then the flag-prefixed bundle, in the order
                // Proxy.onResult wrote them; reply is not touched, since one-way calls may send
                // none.
                onResult(data.readInt(), (Bundle) ParcelUtils.readNullable(data, Bundle.CREATOR));
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    abstract class ParcelUtils {
        /**
         * A leading int of 0 means the value was absent and null is returned; any other value
         * means the object follows and the creator reads it.
         */
        private static Object readNullable(Parcel parcel, Parcelable.Creator creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
