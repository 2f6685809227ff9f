package standin;

import app.connection.ConnectionManager;
import app.remote.AesHelper;
import app.remote.BroadcastDiscovery;

import com.dorronex.v3.backend.data.Capabilities;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Extra;
import com.dorronex.v3.backend.data.Extras;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.LayoutList;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.backend.data.RemoteList;
import com.dorronex.v3.backend.data.Remotes;

import org.json.JSONArray;
import org.json.JSONObject;

import serialization.ArrayOf;
import serialization.BinarySerializer;
import serialization.Exported;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

/**
 * Stand-in for the PC server that the app remote-controls (a host that commands another machine,
 * which is not rebuilt here). It answers discovery probes on UDP 9511 of its own address, accepts
 * the app's TCP sessions with the app's own framing and codec (ConnectionManager, serialization),
 * checks the password, serves the remotes and layouts of a JSON data file, and prints every
 * action it receives instead of carrying it out.
 *
 * Run: PcServer DATA.json [ADDRESS [PORT]]   (defaults 127.0.0.2 and 9512)
 * The data file holds "name", "password", optional "key" (then sessions are AES-encrypted) and
 * "remotes": remote objects with the Remote fields plus a "Layout" object with the Layout fields
 * and an optional "State" object whose "Controls" are the PC's current values (by control ID).
 * The screen remote's (Unified.Screen) "update" action is answered with a state holding a frame of
 * a gradient screen that the stand-in draws itself, the cursor at its centre and one monitor.
 */
public class PcServer
{
	/** Every line printed, for whoever watches the server in the same process. */
	public final LinkedBlockingQueue<String> output = new LinkedBlockingQueue<String>();

	private final String name;
	private final String password;
	private final String key;
	private final Remotes remotes = new Remotes();
	private final Map<String, Layout> layouts = new HashMap<String, Layout>();
	private final Map<String, ControlList> states = new HashMap<String, ControlList>();
	private final ServerSocket server;
	private final DatagramSocket discovery;

	private static final int SCREEN_WIDTH = 640;
	private static final int SCREEN_HEIGHT = 360;

	public static void main(String[] args) throws Exception
	{
		PcServer server = new PcServer(new File(args[0]), args.length > 1 ? args[1] : "127.0.0.2",
				args.length > 2 ? Integer.parseInt(args[2]) : 9512);
		server.start();
		Thread.currentThread().join();
	}

	public PcServer(File data, String address, int port) throws Exception
	{
		JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		name = json.getString("name");
		password = json.optString("password", "");
		key = json.optString("key", "");
		remotes.Remotes = new RemoteList();
		JSONArray list = json.getJSONArray("remotes");
		for (int i = 0; i < list.length(); i++)
		{
			Remote remote = (Remote) fromJson(list.getJSONObject(i), Remote.class);
			Layout layout = (Layout) fromJson(list.getJSONObject(i).getJSONObject("Layout"), Layout.class);
			layout.ID = remote.ID;
			layout.Hash = Arrays.hashCode(BinarySerializer.toBytes(layout));
			layouts.put(remote.ID, layout);
			JSONObject state = list.getJSONObject(i).optJSONObject("State");
			if (state != null)
				states.put(remote.ID, ((Layout) fromJson(state, Layout.class)).Controls);
			remotes.Remotes.add(remote);
		}
		remotes.Hash = Arrays.hashCode(BinarySerializer.toBytes(remotes));
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
		discovery = new DatagramSocket(null);
		discovery.setReuseAddress(true);
		discovery.bind(new InetSocketAddress(address, 9511));
	}

	public void start()
	{
		print("listening on " + server.getLocalSocketAddress() + " as " + name);
		thread(this::answerProbes);
		thread(() -> {
			while (!server.isClosed())
			{
				try
				{
					Socket socket = server.accept();
					thread(() -> serve(socket));
				}
				catch (IOException e)
				{
					return;
				}
			}
		});
	}

	public void stop() throws IOException
	{
		server.close();
		discovery.close();
	}

	private static void thread(Runnable run)
	{
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	private void print(String line)
	{
		System.out.println(line);
		output.add(line);
	}

	// -- Discovery

	private static byte[] signature(String field) throws ReflectiveOperationException
	{
		Field f = BroadcastDiscovery.class.getDeclaredField(field);
		f.setAccessible(true);
		return (byte[]) f.get(null);
	}

	private void answerProbes()
	{
		try
		{
			byte[] probe = signature("PROBE_PACKET");
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(signature("REPLY_SIGNATURE"));
			String port = Integer.toString(server.getLocalPort());
			for (String part : new String[] { name, port })
				reply.write((part + "\0").getBytes(StandardCharsets.UTF_8));
			reply.write(1);
			reply.write(("Ignore\0" + port + "\0").getBytes(StandardCharsets.UTF_8));
			reply.write(key.isEmpty() ? 0 : 1);
			reply.write((key + "\0").getBytes(StandardCharsets.UTF_8));
			while (!discovery.isClosed())
			{
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				discovery.receive(packet);
				if (packet.getLength() >= probe.length && Arrays.equals(Arrays.copyOf(packet.getData(), probe.length), probe))
					discovery.send(new DatagramPacket(reply.toByteArray(), reply.size(), packet.getSocketAddress()));
			}
		}
		catch (Exception e)
		{
			if (!discovery.isClosed())
				print("discovery stopped: " + e);
		}
	}

	// -- Sessions

	private void serve(Socket socket)
	{
		String salt = UUID.randomUUID().toString();
		String session = UUID.randomUUID().toString();
		String clientNonce = "";
		boolean authenticated = false;
		boolean encrypted = false;
		print("session from " + socket.getRemoteSocketAddress());
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true)
			{
				Packet request = ConnectionManager.readPacket(in, key, null);
				if (request == null || request.Action == null)
					continue;
				Packet reply = new Packet();
				reply.Action = request.Action;
				reply.Response = request.Action;
				if (request.Action == 0)
				{
					clientNonce = request.Password == null ? "" : request.Password;
					reply.Version = 1;
					reply.Password = salt;
					reply.Session = session;
					reply.Platform = System.getProperty("os.name");
					reply.Source = name;
					reply.Capabilities = new Capabilities();
					reply.Capabilities.Actions = reply.Capabilities.Sync = reply.Capabilities.Grid = true;
					reply.Capabilities.Loading = reply.Capabilities.ClientNonce = true;
					reply.Capabilities.Fast = reply.Capabilities.Business = false;
					reply.Capabilities.Encryption2 = !key.isEmpty();
				}
				else if (request.Action == 1)
				{
					authenticated = AesHelper.sha256Hex(salt + password + clientNonce).equals(request.Password);
					encrypted = authenticated && !key.isEmpty();
					reply.Security = (byte) (authenticated ? (encrypted ? 0 : 1) : 2);
					print("authentication " + (authenticated ? "accepted" : "refused"));
				}
				else if (!authenticated)
					continue;
				else if (!answer(request, reply))
					continue;
				out.write(ConnectionManager.encodeFrame(reply, encrypted && request.Action > 1 ? key : null));
				out.flush();
			}
		}
		catch (IOException e)
		{
			print("session closed");
		}
	}

	/**
	 * Fills the reply to an authenticated request; false when none is sent.
	 */
	private boolean answer(Packet request, Packet reply) throws IOException
	{
		Layout layout = request.ID == null ? null : layouts.get(request.ID);
		switch (request.Action)
		{
			case 10:
				reply.Hash = remotes.Hash;
				return true;
			case 9:
				reply.Remotes = remotes;
				reply.Hash = remotes.Hash;
				reply.Layouts = new LayoutList();
				for (Layout known : layouts.values())
					if (!hasLayout(request.Layouts, known))
					{
						Layout wanted = new Layout();
						wanted.ID = known.ID;
						reply.Layouts.add(wanted);
					}
				return true;
			case 2:
				if (request.Remotes == null || !remotes.Hash.equals(request.Remotes.Hash))
					reply.Remotes = remotes;
				return true;
			case 8:
			case 3:
				if (request.Action == 3)
					print("load " + request.ID);
				reply.ID = request.ID;
				if (layout != null && (request.Action == 8 || request.Layout == null || !layout.Hash.equals(request.Layout.Hash)))
					reply.Layout = layout;
				return request.Action == 3 || layout != null;
			case 4:
				print("unload " + request.ID);
				return false;
			case 5:
				if (layout == null)
					return false;
				reply.ID = request.ID;
				reply.Layout = new Layout();
				reply.Layout.Controls = states.get(request.ID);
				if (reply.Layout.Controls == null)
				{
					reply.Layout.Controls = new ControlList();
					collectState(layout.Default == null ? null : layout.Default.Children, reply.Layout.Controls);
				}
				return true;
			case 7:
				if (request.Run != null)
					print("action remote=" + request.ID + " name=" + request.Run.Name + " target=" + request.Run.Target
							+ " extras=" + extras(request.Run));
				if (request.Run == null || !"Unified.Screen".equals(request.ID) || !"update".equals(request.Run.Name))
					return false;
				reply.Action = 5;
				reply.ID = request.ID;
				reply.Layout = screen(request.Run.Extras);
				return true;
			default:
				return false;
		}
	}

	private static boolean hasLayout(LayoutList known, Layout layout)
	{
		if (known != null)
			for (Layout entry : known)
				if (layout.ID.equals(entry.ID) && layout.Hash.equals(entry.Hash))
					return true;
		return false;
	}

	private static void collectState(ControlList controls, ControlList state)
	{
		if (controls == null)
			return;
		for (Control control : controls)
		{
			if (control.ID != null)
				state.add(control);
			collectState(control.Children, state);
		}
	}

	/**
	 * The screen state: the requested area of the screen (all of it for 0 x 0) as a PNG, the
	 * cursor and the monitor count.
	 */
	private static Layout screen(Extras extras) throws IOException
	{
		boolean whole = extras.getInt("w") == 0 || extras.getInt("h") == 0;
		Control back = control("back", whole ? 0 : extras.getInt("x"), whole ? 0 : extras.getInt("y"));
		back.W = whole ? SCREEN_WIDTH : extras.getInt("w");
		back.H = whole ? SCREEN_HEIGHT : extras.getInt("h");
		BufferedImage image = new BufferedImage(back.W, back.H, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < back.W; x++)
			for (int y = 0; y < back.H; y++)
				image.setRGB(x, y, ((back.X + x) * 255 / SCREEN_WIDTH & 0xff) << 16 | ((back.Y + y) * 255 / SCREEN_HEIGHT & 0xff) << 8 | 0x80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		back.Image = png.toByteArray();
		Control monitors = control("monitors", 0, 0);
		monitors.Index = 1;
		Layout layout = new Layout();
		layout.Controls = new ControlList();
		layout.Controls.add(back);
		layout.Controls.add(control("cursor", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2));
		layout.Controls.add(monitors);
		return layout;
	}

	private static Control control(String id, int x, int y)
	{
		Control control = new Control();
		control.ID = id;
		control.X = x;
		control.Y = y;
		return control;
	}

	private static String extras(com.dorronex.v3.backend.data.Action action)
	{
		StringBuilder text = new StringBuilder("[");
		if (action.Extras != null && action.Extras.Values != null)
			for (Extra extra : action.Extras.Values)
				text.append(text.length() > 1 ? ", " : "").append(extra.Key).append('=').append(extra.Value);
		return text.append(']').toString();
	}

	// -- Data file

	/**
	 * Builds an object of the data model from JSON, field by exported field.
	 */
	private static Object fromJson(JSONObject json, Class<?> cls) throws Exception
	{
		Object result = cls.getDeclaredConstructor().newInstance();
		for (Field field : cls.getFields())
		{
			if (!field.isAnnotationPresent(Exported.class) || !json.has(field.getName()))
				continue;
			Object value = json.get(field.getName());
			Class<?> type = field.getType();
			if (type == Byte.class)
				field.set(result, (byte) json.getInt(field.getName()));
			else if (type == Integer.class)
				field.set(result, json.getInt(field.getName()));
			else if (type == Double.class)
				field.set(result, json.getDouble(field.getName()));
			else if (type == Boolean.class)
				field.set(result, json.getBoolean(field.getName()));
			else if (type == String.class)
				field.set(result, value.toString());
			else if (type == byte[].class)
				field.set(result, java.util.Base64.getDecoder().decode(value.toString()));
			else if (List.class.isAssignableFrom(type))
			{
				List<Object> items = (List<Object>) type.getDeclaredConstructor().newInstance();
				Class<?> element = Class.forName(field.getAnnotation(ArrayOf.class).value());
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++)
					items.add(fromJson(array.getJSONObject(i), element));
				field.set(result, items);
			}
			else
				field.set(result, fromJson((JSONObject) value, type));
		}
		return result;
	}
}
