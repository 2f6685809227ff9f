package serialization;

/**
 * Value type descriptor for {@code BinaryField}.
 */
public enum BinaryType
{
	/**
	 * Every constant has a case in the decoder's switch. A constant without one would be skipped
	 * silently.
	 */
	Int,
	String,
	Bool,
	Array,
	Dictionary,
	Binary,
	Byte,
	Number
}
