package serialization;

import app.codec.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Handles the serialization of the marked fields with the {@code Exported} annotation inside
 * the specific class or dictionary.
 */
public abstract class BinarySerializer
{
	/**
	 * writeValue compares against these by index and exact class, so their order matters.
	 */
	private final static Class[] SUPPORTED_TYPES = new Class[]
	{
			Integer.class, Boolean.class, String.class, Byte.class, Double.class
	};

	/**
	 * Serializes the specified object's {@code Exported} annotated fields into the given
	 * {@code BinaryEmitter}.
	 *
	 * @param output writer to use for serialization.
	 * @param top    object to serialize.
	 * @throws IOException            if unable to write any data into the output.
	 * @throws IllegalAccessException if a field can't be read.
	 */
	public static void serialize(BinaryEmitter output, Object top) throws IOException, IllegalAccessException
	{
		// start new object
		output.beginObject();

		// fill fields
		writeFields(output, top);

		// finish
		output.endObject();
	}

	private static void writeValue(BinaryEmitter output, String key, Object obj)
	throws IOException, IllegalAccessException
	{
		// skip null value
		if (obj == null)
			return;

		// check output type
		Class cls = obj.getClass();
		// Exact class checks mean types not listed here, such as Long or Float, fall through to
		// the dictionary branch.
		if (cls == SUPPORTED_TYPES[0])
			output.writeInt(key, (Integer)obj);
		else if (cls == SUPPORTED_TYPES[1])
			output.writeBoolean(key, (Boolean)obj);
		else if (cls == SUPPORTED_TYPES[2])
			output.writeString(key, (String)obj);
		else if (cls == SUPPORTED_TYPES[3])
			output.writeByte(key, (Byte)obj);
		else if (cls == SUPPORTED_TYPES[4])
			output.writeDouble(key, (Double)obj);
		else if (obj instanceof byte[])
			output.writeBinary(key, (byte[])obj);
		else if (obj instanceof List)
		{
			// get list
			List objs = (List)obj;

			// create array
			output.beginArray(key);

			// add values
			for (Object elem : objs)
				writeValue(/*output*/output, /*key*/null, /*obj*/elem);

			// close array
			output.endObject();
		}
		else
		{
			// create dictionary
			output.beginDictionary(key);

			// fill dictionary
			writeFields(output, obj);

			// finish dictionary
			output.endObject();
		}
	}

	private static void writeFields(BinaryEmitter output, Object top)
	throws IOException, IllegalAccessException
	{
		// getFields returns public fields only, in no guaranteed order.
		for (Field field : top.getClass().getFields())
		{
			// ignore non-exported field
			if (field.isAnnotationPresent(Exported.class) == false)
				continue;

			Object value = field.get(top);
			writeValue(/*output*/output, /*key*/field.getName(), /*obj*/value);
		}
	}

	/**
	 * Converts the specified object into byte array
	 */
	public static byte[] toBytes(Object obj)
	{
		// fail if null
		if (obj == null)
			return null;

		// convert obj
		ByteArrayOutputStream dos = new ByteArrayOutputStream();
		DataOutputStream      dio = new DataOutputStream(dos);
		BinaryWriter          bio = new BinaryWriter(dio);

		try
		{
			BinarySerializer.serialize(/*output*/bio, /*top*/obj);
		}
		catch (Exception exc)
		{
			// Any failure yields null, and partial output is discarded.
			return null;
		}

		return dos.toByteArray();
	}
}
