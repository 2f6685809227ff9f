package udp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Text over UDP on one bound socket: a thread hands every datagram received to the listener, and
 * sends go out from the same socket (broadcast allowed), off the caller's thread.
 */
public class UdpClient {
    private static final String TAG = "UdpClient";

    public interface Listener {
        void onMessage(String message);
    }

    private final Listener listener;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private DatagramSocket socket;

    public UdpClient(Listener listener) {
        this.listener = listener;
    }

    public void bind(int port, String addr) {
        try {
            final DatagramSocket bound = new DatagramSocket(null);
            try {
                bound.setReuseAddress(true);
                bound.setBroadcast(true);
                bound.bind(new InetSocketAddress(addr, port));
            } catch (IOException e) {
                bound.close();
                throw e;
            }
            socket = bound;
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[2048];
                    while (!bound.isClosed()) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            bound.receive(packet);
                        } catch (IOException e) {
                            // closed
                            return;
                        }
                        listener.onMessage(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1));
                    }
                }
            }, "udp-" + port);
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            Log.w(TAG, "Unable to bind UDP port " + port, e);
        }
    }

    public void send(final int port, final String host, final String text) {
        final DatagramSocket from = socket;
        if (from == null) return;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
                    from.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
                } catch (IOException e) {
                    Log.w(TAG, "Unable to send to " + host + ":" + port, e);
                }
            }
        });
    }

    public void close() {
        if (socket != null) socket.close();
    }
}
