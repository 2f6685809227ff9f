package com.Calsanex.Remote2.Data;

public class Action
{
	public String Name;
	public String Target;
	public String Destination;
	public Extras Extras;

	public Action() {}
	
	public Action( String name, String target ) 
	{
		this.Name = name;
		this.Target = target;
	}

	public Action( String name, String target, Extras extras ) 
	{
		this.Name = name;
		this.Target = target;
		this.Extras = extras;
	}
	
	/**
	 * The put methods never change this Action. Each returns a new copy with the extra appended,
	 * so callers must use the returned value.
	 */
	public Action put(String key, String value)
	{
		Extra extra = new Extra();
		extra.Key = key;
		extra.Value = value;
		return putExtra(extra);
	}

	public Action put(String key, int value)
	{
		Extra extra = new Extra();
		extra.Key = key;
		extra.Value = Integer.toString(value);
		return putExtra(extra);
	}

	public Action put(String key, boolean value)
	{
		Extra extra = new Extra();
		extra.Key = key;
		extra.Value = Boolean.toString(value);
		return putExtra(extra);
	}

	public Action put(String key, float value)
	{
		Extra extra = new Extra();
		extra.Key = key;
		extra.Value = Float.toString(value);
		return putExtra(extra);
	}

	/**
	 * Shallow copy: the new list shares its Extra objects with the source. A null source or null
	 * list gives an empty list.
	 */
	private Extras copyExtras( Extras source )
	{
		Extras dest = new Extras();
		dest.Values = new ExtraList();
		if( source != null && source.Values != null )
		{
			for (Extra extra : source.Values)
			{
				dest.Values.add(extra);
			}
		}
		return dest;
	}
	
	/**
	 * Destination is not carried into the copy. A repeated key is appended, not replaced, and
	 * Extras lookups return the first match.
	 */
	private Action putExtra(Extra extra)
	{
		Action data = new Action(Name, Target, copyExtras(Extras));
		data.Extras.Values.add( extra );
		return data;
	}
}
