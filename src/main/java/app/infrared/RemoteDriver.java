/*
 * Offers IR-capable remotes known to a backend session as learn and send targets. start binds to
 * the backend, and the first onBackendAttached delivers the init callback. discover reports each
 * local remote whose IR service can learn or send, storing those flags in the result data that
 * accepts and acceptsSend read back. send issues an 'irlearn' action, and the learned code returns
 * later as an '@irlearned' action through backendListener, where it is parsed with the Format
 * saved from the device. sendIr issues 'irsend' with the code rendered in that Format.
 */
package app.infrared;

import android.content.Context;
import android.util.Log;

import app.session.BackendConnection;
import app.session.RemoteListener;
import app.session.RemoteSession;
import app.session.SessionListener;
import app.session.SessionListenerAdapter;

import app.util.JsonBuilder;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.backend.data.RemoteServiceIR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import driver.ProviderCallback;
import driver.ResultCallback;
import ir.IrCode;
import ir.IrException;

import org.json.JSONObject;

import app.accounts.Accounts;

public class RemoteDriver extends DriverBase implements RemoteListener {
   private static String TAG = "g";
   private ResultCallback callback;
   private JSONObject device;
   private InitCallback startCallback;
   private RemoteSession backend;
   private SessionListener backendListener = new SessionListenerAdapter() {
      @Override
      public void OnAction(String remoteID, Action action) {
         if("@irlearned".equalsIgnoreCase(action.Name)) {
            RemoteDriver.this.onIrLearned(remoteID, action);
         }

      }

      @Override
      public void OnRemotes(ArrayList remotes) {
      }
   };
   private BackendConnection backendFactory;

   public RemoteDriver(Context context) {
      super(context);
      this.backendFactory = new BackendConnection(context);
   }

   private void onIrLearned(String remoteID, Action action) {
      if(this.callback == null) {
         Log.w(TAG, "IR code received without a listener to call");
      } else if(this.device == null) {
         Log.w(TAG, "IR code received without a device to call");
      } else {
         // The learned code is the first string extra of the action, parsed in the Format the
         // remote reported during discover.
         String code = action.Extras.getStr(0);
         String format = this.device.optString("Format");

         try {
            IrCode irCode = IrCode.parse(code, format);
            this.callback.complete(irCode, null);
         } catch (Exception e) {
            this.callback.complete(null, e.getMessage());
         }

      }
   }

   @Override
   public boolean accepts(IrResult item) {
      return item.data.optBoolean("Learn", false);
   }

   @Override
   public boolean acceptsSend(IrResult item) {
      return item.data.optBoolean("Send", false);
   }

   @Override
   public void discover(ProviderCallback reporter) {
      // Nothing is reported without at least one account and a connected backend.
      if(Accounts.getAll(this.context).size() != 0) {
         if(this.backend != null && this.backend.isConnected()) {
            List remotes = this.backend.getLocalRemotes();
            if(remotes != null) {
               Iterator iterator = remotes.iterator();

               while(iterator.hasNext()) {
                  Remote remote = (Remote)iterator.next();
                  RemoteServiceIR ir = remote.IR;
                  if(ir != null) {
                     boolean canLearn = remote.IR.Learn != null && remote.IR.Learn.booleanValue();
                     boolean canSend = remote.IR.Send != null && remote.IR.Send.booleanValue();
                     // Remotes that can neither learn nor send are skipped; the Learn and Send
                     // flags written here are what accepts and acceptsSend check.
                     if(canLearn || canSend) {
                        reporter.report(new IrResult(InfraredProviders.Brand.REMOTE, JsonBuilder.create().put("ID", remote.ID).put("Format", remote.IR.Format).putBoolean("Learn", canLearn).putBoolean("Send", canSend).put("Title", remote.Name).put("Summary", remote.Description).put("LearnInfo", remote.Description).build()));
                     }
                  }
               }

            }
         }
      }
   }

   @Override
   public void send(ResultCallback callback, JSONObject device) {
      // Stored before the backend check, so they are replaced even when the request fails.
      this.device = device;
      this.callback = callback;
      String remoteID = device.optString("ID");
      Action action = new Action("irlearn", remoteID);
      if(this.backend == null) {
         callback.complete(null, "Backend not connected");
         return;
      }
      this.backend.performAction(remoteID, action, null);
   }

   @Override
   public void sendIr(IrCode code, JSONObject device) throws IrException {
      String remoteID = device.optString("ID");
      String format = device.optString("Format");
      String codeStr = code.get(format).toString();
      Action action = (new Action("irsend", remoteID)).put("code", codeStr);
      // With no backend the code is dropped silently, unlike send, which reports an error.
      if(this.backend != null) {
         this.backend.performAction(remoteID, action, null);
      }
   }

   @Override
   public void start(InitCallback callback) {
      this.startCallback = callback;
      this.backendFactory.bindWithCallback(this, this.backendListener);
   }

   @Override
   public void stop() {
      this.backendFactory.unbind();
   }

   @Override
   public InfraredProviders.Brand type() {
      return InfraredProviders.Brand.REMOTE;
   }

   @Override
   public void onBackendAttached(RemoteSession remoteSession) {
      this.backend = remoteSession;
      // Cleared after use, so a later re-attach after a detach does not call the init callback
      // again.
      if(this.startCallback != null) {
         this.startCallback.onInit(this);
         this.startCallback = null;
      }

   }

   @Override
   public void onBackendDetached(RemoteSession remoteSession) {
      // After detaching, send reports 'Backend not connected' and sendIr does nothing until the
      // next attach.
      this.backend = null;
   }
}
