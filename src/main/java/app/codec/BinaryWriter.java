package app.codec;

import serialization.BinaryEmitter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the tagged binary layout of the wire and the cache files. Each entry is a one-byte tag,
 * the field name (empty for array elements) and the value: Int as 4 bytes, Byte and Bool as one,
 * Number as an 8-byte double, String and Binary as a 4-byte length and the bytes (UTF-8 for
 * strings). Dictionaries and arrays hold entries up to an END tag. The root is an unnamed
 * dictionary. All numbers are big-endian. BinaryReader reads it back.
 */
public class BinaryWriter implements BinaryEmitter
{
	public static final byte END = 0;
	public static final byte INT = 1;
	public static final byte STRING = 2;
	public static final byte BOOL = 3;
	public static final byte ARRAY = 4;
	public static final byte DICTIONARY = 5;
	public static final byte BINARY = 6;
	public static final byte BYTE = 7;
	public static final byte NUMBER = 8;

	private final DataOutputStream out;

	public BinaryWriter(DataOutputStream out)
	{
		this.out = out;
	}

	private void entry(byte tag, String name) throws IOException
	{
		out.writeByte(tag);
		writeBytes((name == null ? "" : name).getBytes(StandardCharsets.UTF_8));
	}

	private void writeBytes(byte[] bytes) throws IOException
	{
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public void beginObject() throws IOException
	{
		entry(DICTIONARY, null);
	}

	public void beginArray(String name) throws IOException
	{
		entry(ARRAY, name);
	}

	public void beginDictionary(String name) throws IOException
	{
		entry(DICTIONARY, name);
	}

	public void writeInt(String name, int value) throws IOException
	{
		entry(INT, name);
		out.writeInt(value);
	}

	public void writeString(String name, String value) throws IOException
	{
		entry(STRING, name);
		writeBytes(value.getBytes(StandardCharsets.UTF_8));
	}

	public void writeBoolean(String name, boolean value) throws IOException
	{
		entry(BOOL, name);
		out.writeBoolean(value);
	}

	public void writeBinary(String name, byte[] value) throws IOException
	{
		entry(BINARY, name);
		writeBytes(value);
	}

	public void writeByte(String name, byte value) throws IOException
	{
		entry(BYTE, name);
		out.writeByte(value);
	}

	public void writeDouble(String name, double value) throws IOException
	{
		entry(NUMBER, name);
		out.writeDouble(value);
	}

	public void endObject() throws IOException
	{
		out.writeByte(END);
		out.flush();
	}
}
