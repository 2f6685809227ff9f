package app.util;

/**
 * A named theme colour and the colour strings it stands for in the light and the dark theme.
 */
public class ThemeEntry
{
	public String name;
	public String light;
	public String dark;

	public ThemeEntry(String name, String light, String dark)
	{
		this.name = name;
		this.light = light;
		this.dark = dark;
	}
}
