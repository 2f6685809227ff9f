/*
 * Handles binder transactions for this listener: for code 1 it reads an AlveRiaState from the
 * incoming parcel, passes it to onAlveRiaClosed and writes an exception-free reply, and for every
 * other code it returns false.
 */
package app.alveria.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.Oc;
import com.google.android.gms.internal.ads.Pc;

public abstract class AlveRiaClosedListenerStub extends Oc implements AlveRiaClosedListener {
   public AlveRiaClosedListenerStub() {
      super("com.google.android.gms.ads.internal.client.IOnAlveRiaClosedListener");
   }

   // Transaction 1 delivers the closed notification; any other code is not handled here
   @Override
   protected final boolean X6(int code, Parcel data, Parcel reply, int flags) {
      if (code != 1) {
         return false;
      }
      AlveRiaState alveRiaState = (AlveRiaState) Pc.a(data, AlveRiaState.CREATOR);
      Pc.c(data);
      onAlveRiaClosed(alveRiaState);
      // The reply is written only after onAlveRiaClosed returns, so an exception thrown by the
      // callback skips it.
      reply.writeNoException();
      return true;
   }
}
