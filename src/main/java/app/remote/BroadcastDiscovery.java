/*
 * Finds servers on the local network by UDP broadcast. start opens the socket and runs a thread
 * that blocks in receive, passing each datagram through a Handler to the thread that built this
 * object. sendProbe broadcasts a fixed probe to port 9511 from a short-lived thread. handleReply
 * turns replies that begin with the reply signature into ConnectionInfo objects for the Listener.
 * start must run before sendProbe because both threads use its socket. stop closes the socket,
 * which ends the receive loop.
 */
package app.remote;

import app.session.ConnectionInfo;
import app.util.AppUtil;
import app.util.NetUtils;
import app.util2.AppLog;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BroadcastDiscovery {
	/**
	 * Length of the signature prefix (both byte tables hold 30 bytes), which handleReply skips
	 * before reading the fields.
	 */
	final private int HEADER_SIZE = 30;
	final private int PORT = 9511;
	
	private static byte[] PROBE_PACKET = {0x36, 0x4E, 0x20, 0x54, 0x7C, 0x2D, 0x41, 0x72, 0x2D, 0x41, 0x36, 0x4E, 0x20, 0x54, 0x7C, 0x2D, 0x41, 0x72, 0x2D, 0x41, 0x36, 0x4E, 0x20, 0x54, 0x7C, 0x2D, 0x41, 0x72, 0x2D, 0x41};
	private static byte[] REPLY_SIGNATURE = {0x29, 0x2D, 0x62, 0x40, 0x20, 0x68, 0x29, 0x14, 0x29, 0x69, 0x29, 0x2D, 0x62, 0x40, 0x20, 0x68, 0x29, 0x14, 0x29, 0x69, 0x29, 0x2D, 0x62, 0x40, 0x20, 0x68, 0x29, 0x14, 0x29, 0x69};
	
	final private String BROADCAST_ADDRESS = "255.255.255.255";
	final private String ANY_ADDRESS = "0.0.0.0";

	private final int fallbackPort = 0;

	Handler handler;
	ReceiveThread receiveThread;
    
    /**
     * When true, the socket binds to PORT with address reuse; otherwise the system picks a free
     * port.
     */
    boolean fixedPort = false;
    
    DatagramSocket socket;
    Context context;
    Listener listener;
    
    public BroadcastDiscovery(Context context, boolean fixedPort, Listener listener) {
    	this.context = context;
    	this.listener = listener;
    	// A no-argument Handler binds to the current thread's Looper, so the constructor must run
    	// on a thread that has one.
    	handler = new Handler();
    	this.fixedPort = fixedPort;
    }
    
    private boolean startsWith(byte[] buffer, byte[] pattern) {
    	if (buffer.length < pattern.length) return false;
    	for (int i=0;i<pattern.length;i++) if (buffer[i] != pattern[i]) return false;
    	return true;
    }

    private synchronized void handleReply(DatagramPacket packet) {
    	if (packet.getLength() <= 0) return;
    	
    	// Copies only the received bytes, so readString never reads past the datagram into the
    	// rest of the 1024-byte buffer.
    	byte[] buffer = Arrays.copyOf(packet.getData(), packet.getLength());
    	
        if (startsWith(buffer, REPLY_SIGNATURE)) {
            try {
            	DataInputStream stream = new DataInputStream(new ByteArrayInputStream(buffer));
            	for (int i=0; i<HEADER_SIZE; i++) stream.readByte();

            	String name = readString(stream);
                String id = readString(stream);
                String host = packet.getAddress().getHostAddress();
                boolean selectable = stream.readBoolean();
                String password = readString(stream);
                if (password.equals("Ignore")) password = "";
                // Fields after the password are optional: when a reply ends early, the port falls
                // back to id, security to false and the key to "".
                String port = stream.available() > 0 ? readString(stream) : id;
                boolean securityEnabled = stream.available() > 0 ? stream.readBoolean() : false;
                String encryptionKey = stream.available() > 0 ? readString(stream) : "";

                String addressText = String.format("%s:%s,%s", host, id, port);

                ConnectionInfo info = new ConnectionInfo(name, "", "tcp", addressText, password, encryptionKey);
                info.selected = selectable;
                info.trusted = securityEnabled;
                
                if (listener != null) listener.onDeviceFound(info);
            }
            catch(Exception ex) {
                // Reached, for example, when a reply ends before the selectable byte, because
                // readBoolean then throws EOFException.
                AppLog.log(context, "Invalid broadcast response.");
            }
        }    	
    }

	/**
	 * Reads up to a zero byte or the end of the data, so a string without a terminator still
	 * returns the remaining bytes. The bytes are decoded with the platform default charset.
	 */
	private String readString(DataInputStream stream) throws IOException {
    	List<Byte> buffer = new ArrayList<Byte>();
		while (stream.available() > 0) {
    		byte b = stream.readByte();
    		if ((int) b == 0) break;
    		buffer.add(b);
    	}
		byte[] buf = new byte[buffer.size()];
		for (int i=0;i<buf.length;i++) buf[i] = buffer.get(i);
		return new String(buf);
    }
	
	public static interface Listener {
		public void onDeviceFound(ConnectionInfo info);
	}

	class SendThread extends Thread {
		@Override
		public void run() {
			try {
				InetAddress broadcastAddress = InetAddress.getByName(NetUtils.lanAddress(BROADCAST_ADDRESS));
				DatagramPacket packet = new DatagramPacket(PROBE_PACKET, PROBE_PACKET.length, broadcastAddress, PORT);
				socket.send(packet);
			}
			catch (Exception ex) {
				AppLog.logException(context, "Unable to send broadcast.", ex);
			}
		}
	};

	public void sendProbe() {
		new SendThread().start();
	}
	
    class ReceiveThread extends Thread {
		public void run() {
			try {
				// This loop ends only through an exception, such as receive failing once stop has
				// closed the socket.
				while (true) {
					// A new buffer and packet are made on each pass because the posted Runnable
					// still holds the previous packet when the next receive starts.
					final byte[] buffer = new byte[1024];
					final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
    	
					socket.receive(packet);
					// handleReply and the listener therefore run on the Handler's thread, not on
					// this socket thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							handleReply(packet);
						}
					});
				}
			}
			catch (Exception ex) {
			}
		}
	};

	public void start() {
    	try {
    		// The fixed port is shared (the servers screen and the wizard both listen on it).
    		if (fixedPort) {
    			socket = new DatagramSocket(null);
    			// Reuse must be set before binding, so the socket is created unbound by passing
    			// null.
    			socket.setReuseAddress(true);
    			socket.bind(new InetSocketAddress(PORT));
    		}
    		else socket = new DatagramSocket();
            socket.setBroadcast(true);
            // A timeout of 0 makes receive block until data arrives or the socket closes.
            socket.setSoTimeout(0);

            receiveThread = new ReceiveThread();
            receiveThread.start();
    	}
    	catch(Exception ex) {
    		// On failure the receive thread is not started, and the error is shown to the user.
    		AppUtil.showMessage(context, ex.getMessage(), true);
    	}
    }

	public void stop() {
		try {
			if (socket != null) socket.close();
		}
		catch (Exception ex) {			
		}

		try {
			if (receiveThread != null) receiveThread.interrupt();
		}
		catch (Exception ex) {			
		}
	}
    
}
