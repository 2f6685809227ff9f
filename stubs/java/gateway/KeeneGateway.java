package gateway;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a Keene IR-over-IP unit on the LAN, which is not available here. On a loopback
 * address it answers what KeeneDriver sends: UDP 30303 "disD" with a discovery reply (name,
 * address, MAC, "Discovery reply"), UDP 65432 "cmdI" with one learned "K ..." code; anything else
 * on 65432 is a code to send and is only printed.
 *
 * Run: java stubs/java/gateway/KeeneGateway.java [127.0.0.2]
 */
public class KeeneGateway {
    public static final int DISCOVERY_PORT = 30303;
    public static final int CONTROL_PORT = 65432;
    public static final String NAME = "Keene stand-in";
    public static final String MAC = "02-00-00-00-00-01";
    /** The code the unit "learns": 38 kHz, 8 on/off pairs in microseconds (hex), ended by 00. */
    public static final String LEARNED = "K 2608 2328 1194 0230 0230 0230 069A 0230 0230 0230 069A 0230 0230 0230 069A 0230 9C40 00";

    private final InetAddress address;
    private DatagramSocket discovery;
    private DatagramSocket control;

    public KeeneGateway(String address) throws IOException {
        this.address = InetAddress.getByName(address);
        if (!this.address.isLoopbackAddress()) throw new IOException("not a loopback address: " + address);
    }

    public static void main(String[] args) throws Exception {
        KeeneGateway gateway = new KeeneGateway(args.length > 0 ? args[0] : "127.0.0.2");
        gateway.start();
        System.out.println("Keene stand-in on " + gateway.address.getHostAddress() + ":" + DISCOVERY_PORT + "/" + CONTROL_PORT);
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        discovery = bind(DISCOVERY_PORT);
        control = bind(CONTROL_PORT);
        listen(discovery);
        listen(control);
    }

    public void stop() {
        discovery.close();
        control.close();
    }

    private DatagramSocket bind(int port) throws IOException {
        // The driver binds the same ports on all addresses of this machine.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        return socket;
    }

    private void listen(final DatagramSocket socket) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1).trim();
                        answer(socket, text, packet.getSocketAddress());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(DatagramSocket socket, String text, SocketAddress from) throws IOException {
        System.out.println("Keene <- " + text);
        if (socket == discovery && text.startsWith("disD")) {
            reply(socket, NAME + "\r\n" + address.getHostAddress() + "\r\n" + MAC + "\r\nDiscovery reply\r\n", from);
        } else if (socket == control && text.equals("cmdI")) {
            reply(socket, LEARNED, from);
        } else if (socket == control) {
            System.out.println("Keene sent: " + text);
        }
    }

    private static void reply(DatagramSocket socket, String text, SocketAddress to) throws IOException {
        System.out.println("Keene -> " + text.trim());
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        socket.send(new DatagramPacket(data, data.length, to));
    }
}
