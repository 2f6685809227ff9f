/*
 * Discovers infrared gateways on the local network and drives them over a line-based TCP protocol
 * on port 4998. start must run first. It lists the /24 neighbours of the phone's address into ips
 * and creates one-thread probe and command executors. On the probe executor it then opens the
 * beacon socket before calling the init callback. discover spreads TCP connection probes across a
 * 64-thread pool and queues one beacon read behind the socket setup on the same probe executor, so
 * the listener never runs before that setup has finished. Learning and sending each open a fresh
 * connection in a CommandTask, and the single command thread runs them one after another.
 */
package app.infrared;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.util.JsonBuilder;
import app.util.NetUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import driver.ProviderCallback;
import driver.ResultCallback;
import ir.IrCode;
import ir.IrException;

import org.json.JSONException;
import org.json.JSONObject;

public class ITachDriver extends DriverBase {
   public static final String TAG;
   /**
    * Maps a trimmed device reply line to readable text; LearnTask falls back to the raw line when
    * a reply has no entry here.
    */
   private static final Map ERROR_MESSAGES;
   /**
    * Host addresses of the /24 around the phone, filled by start; the list is empty if the address
    * can't be read, which leaves discover with only the beacon listener.
    */
   private List ips;
   private ExecutorService probeExecutor;
   /**
    * One thread, so learn and send commands never overlap on the device; each waits until the
    * previous task has closed its connection.
    */
   private ExecutorService commandExecutor;
   private MulticastSocket multicastSocket;
   private InitCallback startCallback;
   /**
    * Runs on probeExecutor; the socket it creates is what a later DiscoveryListener reads, and the
    * init callback fires only after a successful open, so an IOException here leaves the driver
    * without an init call.
    */
   private Runnable socketStarter = new Runnable() {
      @Override
      public void run() {
         ITachDriver.this.multicastSocket = null;

         try {
            ITachDriver.this.multicastSocket = new MulticastSocket(9131);
            // One receive waits at most 20 seconds; DiscoveryListener treats the resulting
            // SocketTimeoutException as finding nothing.
            ITachDriver.this.multicastSocket.setSoTimeout(20000);
            InetAddress group = InetAddress.getByName(NetUtils.lanAddress("239.255.250.250"));
            // A loopback stand-in address is no group to join; the beacon then comes to port 9131
            // as a plain datagram.
            if (group.isMulticastAddress()) ITachDriver.this.multicastSocket.joinGroup(group);
            if (ITachDriver.this.startCallback != null) {
               ITachDriver.this.startCallback.onInit(ITachDriver.this);
            }
         } catch (IOException e) {
            Log.w(ITachDriver.TAG, "Unable to start socket", e);
         }

      }
   };

   public ITachDriver(Context context) {
      super(context);
   }

   /**
    * Both discovery paths report through here, so a gateway found by both the probe and the beacon
    * is reported twice with the same Ip.
    */
   private static void reportDevice(ProviderCallback reporter, String ip) {
      reporter.report(new IrResult(InfraredProviders.Brand.ITACH, JsonBuilder.create().put("Ip", ip).put("Summary", String.format("iTach, %s", ip)).build()));
   }

   @Override
   public boolean accepts(IrResult item) {
      return true;
   }

   @Override
   public void discover(ProviderCallback reporter) {
      // A fresh pool on each call; shutdown below only stops new submissions, so the probes keep
      // running after discover returns.
      ExecutorService httpExecutor = Executors.newFixedThreadPool(64);
      Iterator iterator = this.ips.iterator();

      while(iterator.hasNext()) {
         String address = (String)iterator.next();
         httpExecutor.submit(new ITachDriver.ProbeTask(address, reporter));
      }

      httpExecutor.shutdown();
      // Queued after socketStarter on the single probe thread, so it runs only once the socket
      // setup has finished; it reads one beacon per discover call.
      this.probeExecutor.submit(new ITachDriver.DiscoveryListener(this.multicastSocket, reporter));
   }

   @Override
   public void send(ResultCallback callback, JSONObject device) {
      // Learning is a request-reply exchange on a new connection; the callback gets either a
      // parsed code or an error text.
      this.commandExecutor.submit(new ITachDriver.LearnTask(callback, device));
   }

   @Override
   public void sendIr(IrCode code, JSONObject device) {
      this.commandExecutor.submit(new ITachDriver.SendIrTask(code, device));
   }

   @Override
   public void start(InitCallback callback) {
      try {
         WifiManager wifiManager = (WifiManager)this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
         // getIpAddress puts the first octet in the low byte. It is swapped before being combined
         // with the mask built by packIp.
         // A stand-in LAN address (NetUtils.lanAddress) takes the place of the phone's own.
         String lanAddress = NetUtils.lanAddress(null);
         // ByteBuffer.getInt reads big-endian, so both branches yield the first octet in the high
         // byte, matching the mask from packIp.
         int packedAddr = lanAddress != null ? ByteBuffer.wrap(InetAddress.getByName(lanAddress).getAddress()).getInt() : NetUtils.byteSwap(wifiManager.getConnectionInfo().getIpAddress());
         int packedMask = NetUtils.packIp(255, 255, 255, 0);
         this.ips = NetUtils.enumerateHosts(packedAddr, packedMask);
      } catch (Exception e) {
         // With an empty list, discover submits no probes and relies on the beacon alone.
         this.ips = new ArrayList();
         (new StringBuilder()).append("unable to get ip address: ").append(e.getMessage());
      }

      this.startCallback = callback;
      this.probeExecutor = Executors.newFixedThreadPool(1);
      this.commandExecutor = Executors.newFixedThreadPool(1);
      // start returns before the socket exists; callers learn that the driver is ready only
      // through the init callback.
      this.probeExecutor.submit(this.socketStarter);
   }

   @Override
   public void stop() {
      if(this.multicastSocket != null && !this.multicastSocket.isClosed()) {
         this.multicastSocket.close();
      }

      if(this.probeExecutor != null) {
         this.probeExecutor.shutdown();
      }

      if(this.commandExecutor != null) {
         this.commandExecutor.shutdown();
      }

   }

   @Override
   public InfraredProviders.Brand type() {
      return InfraredProviders.Brand.ITACH;
   }

   static {
      TAG = "d";
      // Lookups use the trimmed reply, so a reply with trailing whitespace still finds its entry.
      ERROR_MESSAGES = new HashMap() {
         {
            this.put("ERR 001", "Invalid command. Command not found");
            this.put("ERR 002", "Bad command syntax used with a known command");
            this.put("ERR 003", "Invalid connector address (does not exist)");
            this.put("ERR 004", "No carriage return found");
            this.put("ERR 005", "Command not supported by current Flex Link Port setting");
            this.put("ERR 006", "Settings are locked");
            this.put("ERR IR001", "Invalid ID value.");
            this.put("ERR IR002", "Invalid Frequency");
            this.put("ERR IR003", "Invalid Repeat");
            this.put("ERR IR004", "Invalid Offset");
            this.put("ERR IR005", "Invalid IR Pulse Value");
            this.put("ERR IR006", "Odd amount of IR pulse values (must be even)");
            this.put("ERR IR007", "Maximum pulse pair limit exceeded");
            this.put("ERR SL001", "Invalid Baud Rate");
            this.put("ERR SL002", "Invalid Flow Control Setting");
            this.put("ERR SL003", "Invalid Parity Setting");
         }
      };
   }

   /**
    * Fires a code from the connectors without waiting for a learn result; nothing is reported back
    * to the caller.
    */
   private static class SendIrTask extends ITachDriver.CommandTask {
      private final IrCode irCode;

      public SendIrTask(IrCode irCode, JSONObject device) {
         super(device);
         this.irCode = irCode;
      }

      @Override
      void execute() throws IOException, IrException {
         // The sendir line needs comma-separated values, so each space becomes a comma: 'a b c'
         // turns into 'a,b,c'.
         String code = this.irCode.get("globalcache").toString();
         code = code.replace(" ", ",");

         // sends the code to connectors in groups of four, then reads one reply per command
         for(int tries = 1; tries <= 10; tries += 4) {
            // The outer loop takes tries 1, 5 and 9, so twelve commands go to connectors 1:1
            // through 1:12, four writes and then four reads per round.
            for(int idx = tries; idx < tries + 4; ++idx) {
               this.writeLine(String.format("sendir,1:%d,1337,%s", Integer.valueOf(idx), code));
            }

            for(int idx = tries; idx < tries + 4; ++idx) {
               try {
                  // A busyIR reply ends the whole task at once, so the remaining replies go unread
                  // and later rounds are never written.
                  if(this.readLine().startsWith("busyIR")) {
                     return;
                  }
               } catch (SocketTimeoutException e) {
                  // no reply for this command; keep reading the rest
               }
            }
         }

      }
   }

   private static class LearnTask extends ITachDriver.CommandTask {
      private final ResultCallback callback;

      public LearnTask(ResultCallback callback, JSONObject device) {
         super(device);
         this.callback = callback;
      }

      @Override
      void execute() throws IOException {
         // The device answers get_IRL with a status line before any learned code arrives.
         this.writeLine("get_IRL");
         String line = this.readLine();
         if(line == null) {
            this.callback.complete(null, "No reply from device");
            return;
         }
         // Anything other than the enable confirmation, including an ERR line, is passed to the
         // callback as the error.
         if(!line.equalsIgnoreCase("IR Learner Enabled")) {
            String errorMessage = (String)ITachDriver.ERROR_MESSAGES.get(line.trim());
            if(errorMessage == null) {
               errorMessage = line;
            }

            this.callback.complete(null, errorMessage);
         } else {
            String learned;
            try {
               // Waits up to the 10-second socket timeout for a learned code; a timeout reports
               // 'Learn timeout...' and returns before stop_IRL is written.
               learned = this.readLine();
            } catch (SocketTimeoutException e) {
               this.callback.complete(null, "Learn timeout...");
               return;
            }

            // The learner is turned off before parsing, so it is disabled whether or not the
            // learned line parses.
            this.writeLine("stop_IRL");

            try {
               IrCode code = IrCode.parse(learned, null);
               this.callback.complete(code, null);
            } catch (IrException e) {
               // the learner may answer with an error code instead of a pattern
               String errorMessage = learned != null ? (String)ITachDriver.ERROR_MESSAGES.get(learned.trim()) : null;
               if(errorMessage == null) {
                  errorMessage = learned != null ? learned : line;
               }

               this.callback.complete(null, errorMessage);
            }
         }
      }
   }

   /**
    * Base for one request-reply session: run opens the connection, sets writer and reader, calls
    * execute and closes the socket in finally, so execute can assume both streams are ready.
    */
   private abstract static class CommandTask implements Runnable {
      private BufferedWriter writer;
      private BufferedReader reader;
      private JSONObject request;
      private String ip;

      public CommandTask(JSONObject request) {
         this.request = request;
         this.ip = request.optString("Ip");
      }

      abstract void execute() throws IOException, IrException;

      protected String readLine() throws IOException {
         String line = this.reader.readLine();
         String.format("<- %s", line);
         return line;
      }

      protected void writeLine(String line) throws IOException {
         // Each command ends in a carriage return; ERR 004 in the reply table is the device's
         // answer when that terminator is missing.
         this.writer.write(line + "\r");
         this.writer.flush();
         String.format("-> %s", line);
      }

      @Override
      public final void run() {
         InetSocketAddress address = new InetSocketAddress(this.ip, 4998);
         Socket socket = null;

         try {
            try {
               socket = new Socket();
               (new StringBuilder()).append("Connecting to ").append(this.ip);
               // Connecting may take 3 seconds; after that each readLine waits at most 10 seconds,
               // and a SocketTimeoutException that execute does not catch lands in the timeout log
               // below.
               socket.connect(address, 3000);
               socket.setSoTimeout(10000);
               this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
               this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
               this.execute();
            } catch (SocketTimeoutException e) {
               Log.w(ITachDriver.TAG, "Timeout sending send packet to iTach on " + address.toString());
            } catch (Throwable e) {
               Log.w(ITachDriver.TAG, "Unable to send packet", e);
            }
         } finally {
            if(socket != null) {
               try {
                  socket.close();
               } catch (IOException e) {
                  // nothing left to do with the socket
               }
            }

         }

      }
   }

   private static class DiscoveryListener implements Runnable {
      private final MulticastSocket socket;
      private final ProviderCallback callback;

      public DiscoveryListener(MulticastSocket socket, ProviderCallback callback) {
         this.socket = socket;
         this.callback = callback;
      }

      @Override
      public void run() {
         byte[] data = new byte[2048];
         DatagramPacket packet = new DatagramPacket(data, data.length);

         try {
            this.socket.receive(packet);
            // Decodes the whole 2048-byte buffer; trim strips the zero bytes left after a shorter
            // datagram, since it removes every character up to a space.
            String message = (new String(data)).trim();
            JSONObject parts = new JSONObject();
            Pattern pattern = Pattern.compile("\\W*<-(.+?)=(.+?)>");
            Matcher match = pattern.matcher(message);

            while(match.find()) {
               String key = match.group(1);
               String value = match.group(2);
               String.format("%s -> %s%n", key, value);
               parts.put(key, value);
            }

            if(parts.has("Config-URL")) {
               Uri parsed = Uri.parse(parts.getString("Config-URL"));
               ITachDriver.reportDevice(this.callback, parsed.getHost());
            } else {
               Log.e(ITachDriver.TAG, "iTach found but missing IP");
            }
         } catch (SocketTimeoutException e) {
            // no beacon received in time
         } catch (IOException e) {
            Log.w(ITachDriver.TAG, "Error finding iTach device", e);
         } catch (JSONException e) {
            Log.w(ITachDriver.TAG, "Unable to store device info", e);
         }

      }
   }

   private static class ProbeTask implements Runnable {
      private String address;
      private ProviderCallback callback;

      @Override
      public void run() {
         try (Socket socket = new Socket()) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(this.address, 4998);
            // Any host that accepts a TCP connection on port 4998 within 300 ms is reported; the
            // read timeout set above plays no part, since nothing is read.
            socket.setSoTimeout(100);
            socket.connect(inetSocketAddress, 300);
            ITachDriver.reportDevice(this.callback, this.address);
         } catch (IOException e) {
            // no iTach listening at this address
         }

      }

      private ProbeTask(String address, ProviderCallback callback) {
         this.address = address;
         this.callback = callback;
      }
   }
}
