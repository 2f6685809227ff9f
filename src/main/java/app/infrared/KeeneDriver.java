/*
 * Drives a UDP-based IR device through two UdpClient sockets that share this object as listener:
 * discovery on port 30303 and control on port 65432. start binds both and signals ready at once.
 * discover broadcasts a probe, and onMessage turns the replies into reports through the stored
 * sink. send asks for a learn, and the next message that starts with 'K ' and is longer than 30
 * characters is parsed as the learned code.
 */
package app.infrared;

import android.content.Context;

import app.util.JsonBuilder;
import app.util.NetUtils;

import ir.alvotec.HexKeyCode;

import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import driver.ProviderCallback;
import driver.ResultCallback;
import ir.IrCode;
import ir.IrException;

import org.json.JSONObject;

import udp.UdpClient;
import com.dorronex.v3.R;

public class KeeneDriver extends DriverBase implements UdpClient.Listener {
   private ProviderCallback sink;
   private ResultCallback callback;
   private UdpClient udpDiscovery = new UdpClient(this);
   private UdpClient udpControl = new UdpClient(this);

   public KeeneDriver(Context context) {
      super(context);
   }

   @Override
   public void onMessage(String message) {
      // Both sockets feed this method, so messages are told apart by their content rather than by
      // port.
      message = message.trim();
      if(message.endsWith("Discovery reply")) {
         String name = null;
         String ip = null;
         String mac = null;
         // Splits on any two line-break characters, so a reply 'Name\r\nAddr\r\nMac\r\nDiscovery
         // reply' yields name, ip and mac in parts 0 to 2.
         String[] parts = message.split("[\r\n]{2}");
         if(parts.length > 0) {
            name = parts[0];
         }

         if(parts.length > 1) {
            ip = parts[1];
         }

         if(parts.length > 2) {
            mac = parts[2];
         }

         // A reply without both name and ip is dropped; mac may stay null.
         if(name == null || ip == null) {
            return;
         }

         DiscoveryInfo dev = new DiscoveryInfo(name, ip, mac);
         this.sink.report(new IrResult(InfraredProviders.Brand.KEENE, dev.toJson()));
      } else if(message.startsWith("K ") && message.length() > 30) {
         if(this.callback == null) {
            return;
         }

         try {
            HexKeyCode code = new HexKeyCode();
            code.parse(message);
            this.callback.complete(code, null);
         } catch (Exception e) {
            this.callback.complete(null, e.getMessage());
         }

         // Cleared after one code, so later key messages are ignored until send sets a new
         // callback.
         this.callback = null;
      }

   }

   @Override
   public boolean accepts(IrResult item) {
      return true;
   }

   @Override
   public boolean acceptsSend(IrResult item) {
      return true;
   }

   @Override
   public void discover(ProviderCallback reporter) {
      this.sink = reporter;
      this.udpDiscovery.send(30303, NetUtils.lanAddress("255.255.255.255"), "disD");
   }

   @Override
   public void send(ResultCallback callback, JSONObject device) {
      this.callback = callback;
      KeeneDriver.DiscoveryInfo dev = new KeeneDriver.DiscoveryInfo(device);
      // cmdI only starts learning; the result arrives later through onMessage.
      this.udpControl.send(65432, dev.ip, "cmdI");
   }

   @Override
   public void sendIr(IrCode code, JSONObject device) throws IrException {
      KeeneDriver.DiscoveryInfo dev = new KeeneDriver.DiscoveryInfo(device);
      if(dev.ip != null) {
         String json = code.get("keene").toString();
         this.udpControl.send(65432, dev.ip, json);
      }

   }

   @Override
   public void start(InitCallback callback) {
      this.udpDiscovery.bind(30303, "0.0.0.0");
      this.udpControl.bind(65432, "0.0.0.0");
      callback.onInit(this);
   }

   @Override
   public void stop() {
      this.udpDiscovery.close();
      this.udpControl.close();
   }

   @Override
   public InfraredProviders.Brand type() {
      return InfraredProviders.Brand.KEENE;
   }

   public class DiscoveryInfo {
      public String mac;
      public String name;
      public String ip;

      public DiscoveryInfo(String name, String ip, String mac) {
         this.mac = mac;
         this.name = name.trim();
         this.ip = ip.trim();
      }

      public JSONObject toJson() {
         return JsonBuilder.create().put("name", this.name).put("ip", this.ip).put("mac", this.mac).put("LearnInfo", KeeneDriver.this.getString(R.string.ir_learn_hint, "4m")).put("Summary", this.name + ", " + this.ip).build();
      }

      @Override
      public String toString() {
         return this.toJson().toString();
      }

      /**
       * Fields absent from the JSON stay null; sendIr checks ip before sending.
       */
      public DiscoveryInfo(JSONObject dev) {
         this.name = dev.optString("name", null);
         this.ip = dev.optString("ip", null);
         this.mac = dev.optString("mac", null);
      }
   }
}
