package app.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import app.remote.AesHelper;
import app.session.ConnectionInfo;
import app.util.NetUtils;
import app.util2.AppLog;
import app.util2.Prefs;

import com.dorronex.v3.backend.data.Packet;

import serialization.BinaryDecoder;
import serialization.BinarySerializer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the selected server: TCP to "ip:port1,port2" entries, Bluetooth RFCOMM to
 * "bt" entries. Each packet travels as one frame: a 4-byte big-endian payload length, a flags
 * byte (bit 0: AES-encrypted) and the payload, which is the packet written by BinarySerializer.
 * Both directions use the same frames; the stand-in server reads and writes them through the
 * static helpers here.
 */
public class ConnectionManager
{
	public static final int FLAG_ENCRYPTED = 1;
	private static final int CHUNK = 8192;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final UUID RFCOMM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Context context;
	private final Handler handler;
	private final ManagerListener listener;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private Closeable socket;
	private DataOutputStream output;
	private String key = "";
	private volatile boolean connected;
	private volatile boolean closed;

	public ConnectionManager(Context context, Handler handler, ManagerListener listener)
	{
		this.context = context;
		this.handler = handler;
		this.listener = listener;
	}

	/**
	 * Opens the connection to the selected server in the background. Success or failure comes as
	 * onConnectionChanged, a later drop as onConnectionLost.
	 */
	public void connect()
	{
		final ConnectionInfo info = Prefs.getHostEntry(context);
		key = info.user;
		closed = false;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				DataInputStream input;
				try
				{
					input = open(info);
				}
				catch (Exception e)
				{
					AppLog.logException(context, "Unable to connect to " + info, e);
					close();
					report(false);
					return;
				}
				connected = true;
				report(true);
				readLoop(input);
			}
		}, "ConnectionManager").start();
	}

	private DataInputStream open(ConnectionInfo info) throws IOException
	{
		InputStream in;
		OutputStream out;
		if (info.host.equalsIgnoreCase("bt"))
		{
			BluetoothSocket bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info.address)
					.createRfcommSocketToServiceRecord(RFCOMM_UUID);
			socket = bt;
			bt.connect();
			in = bt.getInputStream();
			out = bt.getOutputStream();
		}
		else
		{
			Socket tcp = new Socket();
			socket = tcp;
			tcp.connect(new InetSocketAddress(NetUtils.parseHost(info.address, "127.0.0.1"),
					NetUtils.parseIntPair(info.address, 9512, 9512)[0]), CONNECT_TIMEOUT);
			tcp.setTcpNoDelay(true);
			in = tcp.getInputStream();
			out = tcp.getOutputStream();
		}
		output = new DataOutputStream(out);
		return new DataInputStream(in);
	}

	private void readLoop(DataInputStream input)
	{
		try
		{
			while (true)
			{
				final Packet packet = readPacket(input, key, new Progress()
				{
					@Override
					public void onProgress(final int current, final int total)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								listener.onProgress(current, total);
							}
						});
					}
				});
				if (packet == null)
					continue;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onPacket(packet);
					}
				});
			}
		}
		catch (IOException e)
		{
			boolean lost = !closed;
			close();
			if (lost)
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onConnectionLost();
					}
				});
		}
	}

	private void report(final boolean value)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onConnectionChanged(value);
			}
		});
	}

	private synchronized void close()
	{
		connected = false;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException ignored)
		{
		}
		socket = null;
	}

	/**
	 * Closes the connection; it is reported as onConnectionChanged(false).
	 */
	public void disconnect()
	{
		if (closed)
			return;
		closed = true;
		close();
		writer.shutdown();
		report(false);
	}

	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Sends the packet in the background. Fast packets go on the same stream; encrypted ones are
	 * sealed with the server's key (the entry's user field) in either encryption version.
	 */
	public void sendPacket(Packet packet, boolean fast, boolean encrypt, boolean encryption2, String session)
	{
		final byte[] frame;
		try
		{
			frame = encodeFrame(packet, encrypt ? key : null);
		}
		catch (IOException e)
		{
			AppLog.logException(context, "Unable to send packet.", e);
			return;
		}
		writer.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					output.write(frame);
					output.flush();
				}
				catch (Exception e)
				{
					close();
				}
			}
		});
	}

	// -- Framing, shared with the stand-in server

	public interface Progress
	{
		void onProgress(int current, int total);
	}

	/**
	 * One frame holding the packet, encrypted with the key when one is given.
	 */
	public static byte[] encodeFrame(Packet packet, String aesKey) throws IOException
	{
		byte[] payload = BinarySerializer.toBytes(packet);
		if (payload != null && aesKey != null)
			payload = new AesHelper(aesKey).encrypt(payload);
		if (payload == null)
			throw new IOException("Unable to serialize packet.");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(payload.length + 5);
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(payload.length);
		out.writeByte(aesKey != null ? FLAG_ENCRYPTED : 0);
		out.write(payload);
		return bytes.toByteArray();
	}

	/**
	 * Reads one frame. Returns null for a frame that does not decode; throws when the stream ends.
	 * Frames larger than one chunk report their progress.
	 */
	public static Packet readPacket(DataInputStream input, String key, Progress progress) throws IOException
	{
		int length = input.readInt();
		int flags = input.readUnsignedByte();
		if (length < 0)
			throw new IOException("Bad frame length " + length);
		byte[] payload = new byte[length];
		for (int read = 0; read < length; )
		{
			int count = Math.min(CHUNK, length - read);
			input.readFully(payload, read, count);
			read += count;
			if (length > CHUNK && progress != null)
				progress.onProgress(read, length);
		}
		if ((flags & FLAG_ENCRYPTED) != 0)
			payload = new AesHelper(key).decrypt(payload);
		return payload == null ? null : (Packet) BinaryDecoder.decode(payload, Packet.class);
	}
}
