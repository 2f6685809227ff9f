package app.codec;

import serialization.BinaryField;
import serialization.BinarySource;
import serialization.BinaryType;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the layout that BinaryWriter writes into a tree of BinaryFields.
 */
public class BinaryReader implements BinarySource
{
	private final DataInputStream in;

	public BinaryReader(DataInputStream in)
	{
		this.in = in;
	}

	public BinaryField read() throws IOException
	{
		byte tag = in.readByte();
		if (tag != BinaryWriter.DICTIONARY)
			throw new IOException("Root is not a dictionary: " + tag);
		return readEntry(tag);
	}

	private byte[] readBytes() throws IOException
	{
		int length = in.readInt();
		if (length < 0 || length > in.available())
			throw new IOException("Bad length " + length);
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return bytes;
	}

	private BinaryField readEntry(byte tag) throws IOException
	{
		String name = new String(readBytes(), StandardCharsets.UTF_8);
		switch (tag)
		{
			case BinaryWriter.INT: return new BinaryField(name, BinaryType.Int, in.readInt());
			case BinaryWriter.STRING: return new BinaryField(name, BinaryType.String, new String(readBytes(), StandardCharsets.UTF_8));
			case BinaryWriter.BOOL: return new BinaryField(name, BinaryType.Bool, in.readBoolean());
			case BinaryWriter.BINARY: return new BinaryField(name, BinaryType.Binary, readBytes());
			case BinaryWriter.BYTE: return new BinaryField(name, BinaryType.Byte, in.readByte());
			case BinaryWriter.NUMBER: return new BinaryField(name, BinaryType.Number, in.readDouble());
			case BinaryWriter.ARRAY:
			case BinaryWriter.DICTIONARY:
			{
				ArrayList<BinaryField> children = new ArrayList<BinaryField>();
				for (byte child = in.readByte(); child != BinaryWriter.END; child = in.readByte())
					children.add(readEntry(child));
				return new BinaryField(name, tag == BinaryWriter.ARRAY ? BinaryType.Array : BinaryType.Dictionary, null, children);
			}
			default: throw new IOException("Unknown tag " + tag);
		}
	}
}
