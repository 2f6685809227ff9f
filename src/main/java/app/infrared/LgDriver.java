/*
 * Learns and sends IR through an LgRemote. It only works on handsets whose Build.MANUFACTURER
 * starts with 'LG' and that have the com.lge.qremote package installed; elsewhere start never
 * calls back. send starts a learn and reports early failures at once, while a successful learn
 * finishes later in onResult, which uses the callback stored by send.
 */
package app.infrared;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import lg.LgListener;
import lg.LgRemote;
import lg.LgResult;

import ir.alvotec.RawBytesCode;

import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import driver.ProviderCallback;
import driver.ResultCallback;
import ir.IrCode;

import org.json.JSONException;
import org.json.JSONObject;
import com.dorronex.v3.R;

public class LgDriver extends DriverBase implements LgListener {
   private LgRemote lgRemote;
   private ResultCallback callback;

   public LgDriver(Context context) {
      super(context);
   }

   private boolean isLgDevice() {
      // Both checks must pass; a missing package means the handset is treated as unsupported
      // rather than as an error.
      if(!Build.MANUFACTURER.startsWith("LG")) {
         return false;
      } else {
         PackageManager pm = this.context.getPackageManager();

         try {
            pm.getPackageInfo("com.lge.qremote", 0);
            return true;
         } catch (PackageManager.NameNotFoundException e) {
            return false;
         }
      }
   }

   @Override
   public void onResult(int status) {
      // The learn request is stopped first, whatever the outcome.
      this.lgRemote.stopRequest();
      // Status 0 means success; any other value gives the generic ir_failed text.
      if(status == 0) {
         LgResult result = this.lgRemote.getResult();
         RawBytesCode code = new RawBytesCode(result.data);
         this.callback.complete(code, null);
      } else {
         this.callback.complete(null, this.getString(R.string.ir_failed));
      }

   }

   @Override
   public void onDisconnected(int status) {
   }

   @Override
   public void onConnected() {
   }

   @Override
   public void onStatus(int status) {
   }

   @Override
   public boolean accepts(IrResult item) {
      try {
         return this.lgRemote.isReady();
      } catch (Exception e) {
         return true;
      }
   }

   @Override
   public void discover(ProviderCallback reporter) {
      if(this.isLgDevice()) {
         if(LgRemote.isAvailable(this.context)) {
            JSONObject data = new JSONObject();

            try {
               data.put("LearnInfo", this.getString(R.string.ir_learn_hint, "10cm"));
               reporter.report(new IrResult(InfraredProviders.Brand.LG));
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

      }
   }

   @Override
   public void send(ResultCallback callback, JSONObject device) {
      this.callback = callback;
      String reason = this.lgRemote.waitResult(this.lgRemote.startLearn());
      // Only a 'Success.' reason waits for onResult; any other reason goes straight to the
      // callback.
      if(!reason.equals("Success.")) {
         callback.complete(null, reason);
      }

   }

   @Override
   public void sendIr(IrCode code, JSONObject device) {
      // Raw byte codes are sent as stored; other codes go out as a carrier frequency and a pulse
      // pattern.
      if(code instanceof RawBytesCode) {
         RawBytesCode rawCode = (RawBytesCode)code;
         this.lgRemote.transmitRaw(rawCode.getBytes(), 1, 1, false);
      } else {
         int modfreq = code.getFrequency();
         int[] pattern = code.getPulses();
         this.lgRemote.transmitPattern(modfreq, pattern);
      }

   }

   @Override
   public void start(InitCallback callback) {
      if(this.isLgDevice()) {
         this.lgRemote = LgRemote.create(this.context, this);
         callback.onInit(this);
      }

   }

   @Override
   public void stop() {
      this.lgRemote.release();
   }

   @Override
   public InfraredProviders.Brand type() {
      return InfraredProviders.Brand.LG;
   }
}
