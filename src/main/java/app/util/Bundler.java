package app.util;

import android.os.Bundle;

/**
 * Builds a Bundle in one chained expression, e.g. fragment arguments.
 */
public class Bundler
{
	private final Bundle bundle = new Bundle();

	public static Bundler create()
	{
		return new Bundler();
	}

	public Bundler putString(String key, String value)
	{
		bundle.putString(key, value);
		return this;
	}

	public Bundler putBoolean(String key, boolean value)
	{
		bundle.putBoolean(key, value);
		return this;
	}

	public Bundle build()
	{
		return bundle;
	}
}
