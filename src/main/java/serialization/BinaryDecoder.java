package serialization;

import android.util.Log;

import app.codec.BinaryReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Handles the deserialization of the binary stream.
 */
public abstract class BinaryDecoder
{
	/**
	 * Deserializes the given class from the field.
	 */
	private static Object decodeObject(BinaryField field, Class cls) throws IllegalAccessException
	{
		// create object
		Object result = null;
		// The target needs an accessible no-argument constructor. If it cannot be created, the
		// whole object becomes null.
		try
		{
			// create an instance of the target class
			result = cls.newInstance();
		}
		catch (InstantiationException exc)
		{
			// unable to create instance
			Log.e("UnifiedRemoteError", "BinaryObjects: Unable to create instance of " + cls.getName() + " for " + field.name);
			return null;
		}

		// fill object
		for (BinaryField child : field.children)
		{
			// get field
			Field f = null;
			try
			{
				// ignore any missing field
				f = cls.getField(child.name);
			}
			catch (NoSuchFieldException exc)
			{
				Log.e("UnifiedRemoteError", "BinaryObjects: Ignoring missing field " + child.name);
			}

			// missing field
			if (f == null)
				continue;

			// ignore non-exported field
			if (f.isAnnotationPresent(Exported.class) == false)
			{
				// This mirrors the serializer, which writes only Exported fields.
				Log.e("UnifiedRemoteError", "BinaryObjects: Ignoring non-exported field " + child.name);
				continue;
			}

			// handle type
			switch (child.type)
			{
				// supported fields for autocasting
				case Int:
				case Bool:
				case String:
				case Binary:
				case Byte:
				case Number:
				{
					// The value is assigned as-is. A type mismatch makes set throw, and decode
					// then returns null.
					f.set(result, child.value);
					break;
				}
				// recurse to get data
				case Dictionary:
				{
					// A nested dictionary is decoded into the field's declared type.
					Object res = decodeObject(child, f.getType());
					f.set(result, res);
					break;
				}
				case Array:
				{
					// create list instance
					List list = null;
					try
					{
						// The declared type must be a concrete List class such as ArrayList. A
						// field declared as List cannot be created and is left unset.
						list = (List)f.getType().newInstance();
					}
					catch (InstantiationException exc)
					{
						// unable to create instance
						Log.e("UnifiedRemoteError", "BinaryObjects: Unable to create instance of " + f.getType().getName() + " for " + child.name);
						continue;
					}

					// get list type from annotation
					ArrayOf type = null;
					for (Annotation ann : f.getAnnotations())
					{
						if (ann instanceof ArrayOf)
						{
							type = (ArrayOf)ann;
							break;
						}
					}

					if (type == null)
					{
						Log.e("UnifiedRemoteError", "BinaryObjects: missing Array annotation for ArrayList for " + child.name);
						continue;
					}

					Class arrayCls = null;
					try
					{
						arrayCls = Class.forName(type.value());
					}
					catch (ClassNotFoundException exc)
					{
						// invalid class enumeration
						Log.e("UnifiedRemoteError", "BinaryObjects: Unable to find class " + type.value() + " for " + child.name);
						continue;
					}

					// fill array
					for (BinaryField item : child.children)
						list.add(decodeObject(item, arrayCls));

					f.set(result, list);
					break;
				}
			}
		}

		return result;
	}

	private static Object decodeFrom(BinarySource source, Class cls) throws IOException, IllegalAccessException
	{
		return decodeObject(source.read(), cls);
	}

	public static Object decode(byte[] bytes, Class cls)
	{
		// Null input or any failure during decoding gives null.
		if (bytes == null)
			return null;

		ByteArrayInputStream is = new ByteArrayInputStream(bytes);
		DataInputStream      dis    = new DataInputStream(is);
		BinaryReader         reader = new BinaryReader(dis);

		Object obj = null;
		try
		{
			obj = decodeFrom(/*source*/reader, cls);
		}
		catch (Exception exc)
		{
			// some error, log it
			Log.e("UnifiedRemoteError", exc.toString());
			for (StackTraceElement elem : exc.getStackTrace())
				Log.e("UnifiedRemoteError", elem.toString());
		}

		return obj;
	}
}
