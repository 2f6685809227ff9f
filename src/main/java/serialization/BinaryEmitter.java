/*
 * Writes one object tree. beginObject opens the top level, and beginArray and beginDictionary open
 * named children. The write methods add named values, and every open is closed by endObject. Array
 * elements are written with a null name.
 */
package serialization;

import java.io.IOException;

/**
 * Low level binary writer used to construct the object
 * defined by {@code BinarySerializer.serialize}
 */
public interface BinaryEmitter
{
	void beginObject() throws IOException;
	void beginArray(String name) throws IOException;
	void beginDictionary(String name) throws IOException;
	void writeInt(String name, int value) throws IOException;
	void writeString(String name, String value) throws IOException;
	void writeBoolean(String name, boolean value) throws IOException;
	void writeBinary(String name, byte[] value) throws IOException;
	void writeByte(String name, byte value) throws IOException;
	void writeDouble(String name, double value) throws IOException;
	void endObject() throws IOException;
}
