package remote;

/**
 * One spinner entry: the text shown and the id it stands for.
 */
public class RemoteEntry
{
	public String name;
	public String id;

	public RemoteEntry(String name, String id)
	{
		this.name = name;
		this.id = id;
	}

	/**
	 * ArrayAdapter shows an entry by its toString.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
