/*
 * One decoded node holds a name, a BinaryType, a value for scalar types, and children for arrays
 * and dictionaries. The three-argument constructor leaves children null.
 */
package serialization;

import java.util.List;

/**
 * Defines a field inside the object
 */
public class BinaryField
{
	// -- Properties
	public String           name;
	public BinaryType       type;
	public Object           value;
	public List<BinaryField> children;

	// -- Lifecycle
	public BinaryField(String name, BinaryType type, Object value)
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public BinaryField(String name, BinaryType type, Object value, List<BinaryField> children)
	{
		this.name = name;
		this.type = type;
		this.value = value;
		this.children = children;
	}
}
