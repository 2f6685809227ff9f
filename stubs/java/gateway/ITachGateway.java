package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for an iTach IR gateway on the LAN, which is not available here. It listens on TCP
 * 4998 of a loopback address and answers what ITachDriver sends: "sendir,1:c,id,..." with
 * "completeir,1:c,id", "get_IRL" with "IR Learner Enabled" and a second later one learned
 * "sendir,..." line, "stop_IRL" with "IR Learner Disabled". Every 5 s it sends its beacon to port
 * 9131 of the same address, where the driver listens when remote.lan.address points there.
 *
 * Run: java stubs/java/gateway/ITachGateway.java [127.0.0.2]
 */
public class ITachGateway {
    public static final int PORT = 4998;
    public static final int BEACON_PORT = 9131;
    /** The code the learner "reads": 38 kHz, timings in carrier cycles. */
    public static final String LEARNED = "sendir,1:1,1,38000,1,1,342,171,21,21,21,64,21,21,21,64,21,1520";

    private final InetAddress address;
    private ServerSocket server;
    private DatagramSocket beacon;
    private volatile boolean running;

    public ITachGateway(String address) throws IOException {
        this.address = InetAddress.getByName(address);
        if (!this.address.isLoopbackAddress()) throw new IOException("not a loopback address: " + address);
    }

    public static void main(String[] args) throws Exception {
        ITachGateway gateway = new ITachGateway(args.length > 0 ? args[0] : "127.0.0.2");
        gateway.start();
        System.out.println("iTach stand-in on " + gateway.address.getHostAddress() + ":" + PORT);
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, PORT));
        beacon = new DatagramSocket(new InetSocketAddress(address, 0));
        running = true;
        daemon(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        daemon(new Runnable() {
            @Override
            public void run() {
                beacons();
            }
        });
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        beacon.close();
    }

    private void accept() {
        while (running) {
            try {
                final Socket socket = server.accept();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                System.out.println("iTach <- " + line);
                if (line.startsWith("sendir,")) {
                    String[] parts = line.split(",");
                    write(out, "completeir," + parts[1] + "," + parts[2]);
                } else if (line.equals("get_IRL")) {
                    write(out, "IR Learner Enabled");
                    Thread.sleep(1000);
                    write(out, LEARNED);
                } else if (line.equals("stop_IRL")) {
                    write(out, "IR Learner Disabled");
                } else {
                    write(out, "ERR 001");
                }
            }
        } catch (IOException | InterruptedException e) {
            // connection closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\r' || c == '\n') {
                if (sb.length() > 0) return sb.toString();
            } else {
                sb.append((char) c);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static void write(OutputStream out, String line) throws IOException {
        System.out.println("iTach -> " + line);
        out.write((line + "\r").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private void beacons() {
        String text = "AMXB<-UUID=GlobalCache_000000000001><-Make=GlobalCache><-Model=iTachIP2IR>"
                + "<-Config-URL=http://" + address.getHostAddress() + "><-Status=Ready>\r";
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        while (running) {
            try {
                beacon.send(new DatagramPacket(data, data.length, address, BEACON_PORT));
                Thread.sleep(5000);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
