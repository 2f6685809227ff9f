/*
 * Exposes an object to other processes over Binder: asInterface hands callers either the
 * in-process implementation or a proxy around the remote binder, and dispatchTransaction maps
 * incoming transaction codes to getPayload or getCount, writing each result into the reply.
 * Subclasses supply those two methods, and the descriptor passed to the base class matches the one
 * queried in asInterface.
 */
package app.certificate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.data.Payload;
import app.ipc.proxy.ParcelWriter;
import app.ipc.proxy.StubBase;

public abstract class CertDataStub extends StubBase implements CertData {

  /**
   * Casts an android.os.IBinder to an interface. If the local interface exists, it is returned.
   * Otherwise, returns a proxy.
   */
  public static CertData asInterface(IBinder binder) {
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
    if (iface != null && iface instanceof CertData) {
      return (CertData) iface;
    } else {
      return new CertDataProxy(binder);
    }
  }

  public CertDataStub() {
    super("com.google.android.gms.common.internal.ICertData");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      case 1:
        Payload _result = getPayload();
        reply.writeNoException();
        ParcelWriter.write(reply, _result);
        return true;
      case 2:
        int _count = getCount();
        reply.writeNoException();
        reply.writeInt(_count);
        return true;
      default:
        // Any other code returns false, so the transaction is reported as not handled here.
        return false;
    }
  }
}
