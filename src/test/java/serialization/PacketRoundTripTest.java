package serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Capabilities;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.LayoutList;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.backend.data.RemoteList;
import com.dorronex.v3.backend.data.RemoteServiceIR;
import com.dorronex.v3.backend.data.Remotes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketRoundTripTest
{
	@Test
	public void packetWithRemotesAndNestedLayoutComesBackEqual()
	{
		Packet packet = new Packet();
		packet.Action = 8;
		packet.Version = 1;
		packet.KeepAlive = false;
		packet.Platform = "windows";
		packet.Capabilities = new Capabilities();
		packet.Capabilities.Encryption2 = true;
		packet.Run = new Action("Click", "Core.Input").put("Button", "Left");

		Remote remote = new Remote("Media");
		remote.ID = "Core.Media";
		remote.Icon = new byte[] { 1, 2, 3 };
		remote.IR = new RemoteServiceIR();
		remote.IR.Format = "pronto";
		packet.Remotes = new Remotes();
		packet.Remotes.Hash = -7;
		packet.Remotes.Remotes = new RemoteList();
		packet.Remotes.Remotes.add(remote);

		Control button = new Control();
		button.Type = 3;
		button.Text = "Play \u25b6";
		button.OnTap = new Action("play", "Core.Media").put("volume", 10).put("", "x");
		Control row = new Control();
		row.Type = 21;
		row.Children = new ControlList();
		row.Children.add(button);
		Layout layout = new Layout();
		layout.ID = "Core.Media";
		layout.Hash = 42;
		layout.Controls = new ControlList();
		layout.Controls.add(row);
		layout.OnOrientation = new Action("tilt", null);
		packet.Layout = layout;
		packet.Layouts = new LayoutList();
		packet.Layouts.add(layout);

		Packet back = (Packet) BinaryDecoder.decode(BinarySerializer.toBytes(packet), Packet.class);

		assertEquals(Byte.valueOf((byte) 8), back.Action);
		assertEquals(Integer.valueOf(1), back.Version);
		assertEquals(Boolean.FALSE, back.KeepAlive);
		assertEquals("windows", back.Platform);
		assertEquals(Boolean.TRUE, back.Capabilities.Encryption2);
		assertNull(back.Capabilities.Business);
		assertEquals("Click", back.Run.Name);
		assertEquals("Left", back.Run.Extras.getStr("Button"));
		assertEquals(Integer.valueOf(-7), back.Remotes.Hash);
		Remote r = back.Remotes.Remotes.get(0);
		assertEquals("Media", r.Name);
		assertEquals("pronto", r.IR.Format);
		assertArrayEquals(new byte[] { 1, 2, 3 }, r.Icon);
		for (Layout l : new Layout[] { back.Layout, back.Layouts.get(0) })
		{
			assertEquals(Integer.valueOf(42), l.Hash);
			assertEquals("tilt", l.OnOrientation.Name);
			Control c = l.Controls.get(0).Children.get(0);
			assertEquals(Byte.valueOf((byte) 21), l.Controls.get(0).Type);
			assertEquals("Play \u25b6", c.Text);
			assertEquals("Core.Media", c.OnTap.Target);
			assertEquals(10, c.OnTap.Extras.getInt("volume"));
			assertEquals("", c.OnTap.Extras.Values.get(1).Key);
			assertEquals("x", c.OnTap.Extras.getStr(1));
		}
	}

	@Test
	public void truncatedOrEmptyBytesDecodeToNull()
	{
		byte[] bytes = BinarySerializer.toBytes(new Action("a", "b"));
		assertNull(BinaryDecoder.decode(java.util.Arrays.copyOf(bytes, bytes.length - 3), Action.class));
		assertNull(BinaryDecoder.decode(new byte[0], Action.class));
	}
}
