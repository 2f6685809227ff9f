/*
 * Sends IR through an 'irda' system service reached by reflection. start acts only when
 * Build.MANUFACTURER matches the checked name; it fetches the service and looks up a
 * write_irsend(String) method on it. discover depends on the service lookup, while acceptsSend and
 * sendIr depend on the method lookup, and stop clears both.
 */
package app.infrared;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import driver.ProviderCallback;
import ir.IrCode;
import ir.IrException;

import org.json.JSONObject;
import com.dorronex.v3.R;

public class SamsungDriver extends DriverBase {
   private Object irService;
   private Method writeMethod;

   public SamsungDriver(Context context) {
      super(context);
   }

   @Override
   public boolean acceptsSend(IrResult item) {
      // True only when the reflective method was found in start.
      return this.writeMethod != null;
   }

   @Override
   public void discover(ProviderCallback reporter) {
      if(this.irService != null) {
         reporter.report(new IrResult(InfraredProviders.Brand.SAMSUNG));
      }

   }

   @Override
   public void sendIr(IrCode code, JSONObject device) throws IrException {
      if(this.writeMethod != null) {
         String s = code.get("google").toString();

         try {
            // The code is passed as its 'google' text form; reflection failures become an
            // IrException carrying ir_send_failed.
            this.writeMethod.invoke(this.irService, s);
         } catch (IllegalAccessException e) {
            throw new IrException(this.getString(R.string.ir_send_failed));
         } catch (InvocationTargetException e) {
            throw new IrException(this.getString(R.string.ir_send_failed));
         }
      }

   }

   @Override
   public void start(InitCallback callback) {
      if(Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
         try {
            // A null service throws on getClass, which skips onInit and leaves irService null; a
            // missing method still lets init go ahead, with discovery but no sending.
            this.irService = this.context.getSystemService("irda");
            Class serviceClass = this.irService.getClass();

            try {
               this.writeMethod = serviceClass.getMethod("write_irsend", String.class);
            } catch (Exception e) {
               this.writeMethod = null;
            }

            callback.onInit(this);
         } catch (Exception e) {
            this.irService = null;
         }

      }
   }

   @Override
   public void stop() {
      this.irService = null;
      this.writeMethod = null;
   }

   @Override
   public InfraredProviders.Brand type() {
      return InfraredProviders.Brand.SAMSUNG;
   }
}
