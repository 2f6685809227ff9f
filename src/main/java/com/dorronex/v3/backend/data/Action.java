package com.dorronex.v3.backend.data;

import serialization.Exported;

public class Action
{
	@Exported public String Name;
	@Exported public String Target;
	@Exported public String Destination;
	@Exported public Extras Extras;
	@Exported public String URI;
	@Exported public String Help;

	public Action() {}

	public Action( String uri )
	{
		this.URI = uri;
	}
	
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
	 * Clears this Action in place, so one instance can be reused for many sends.
	 */
	public Action reset()
	{
		Name = null;
		Target = null;
		Destination = null;
		Extras = null;
		URI = null;
		Help = null;
		return this;
	}

	public Action set( String name, String target )
	{
		Name = name;
		Target = target;
		return this;
	}

	/**
	 * With copy false the extra is appended to this Action itself, which is returned.
	 */
	public Action put(String key, String value, boolean copy)
	{
		if (copy)
			return put(key, value);
		Extra extra = new Extra();
		extra.Key = key;
		extra.Value = value;
		if (Extras == null || Extras.Values == null)
			Extras = copyExtras(Extras);
		Extras.Values.add(extra);
		return this;
	}

	public Action put(String key, int value, boolean copy)
	{
		return put(key, Integer.toString(value), copy);
	}

	public Action put(String key, boolean value, boolean copy)
	{
		return put(key, Boolean.toString(value), copy);
	}

	/**
	 * The two-argument put methods never change this Action. Each returns a new copy with the extra appended,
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
