package app.util;

/**
 * One entry of IconUtils.ICONS: a one-byte icon code, its name, and the drawable shown normally
 * and the one shown while active.
 */
public class IconEntry
{
	public byte code;
	public String name;
	public int iconRes;
	public int activeIconRes;

	public IconEntry(byte code, String name, int iconRes, int activeIconRes)
	{
		this.code = code;
		this.name = name;
		this.iconRes = iconRes;
		this.activeIconRes = activeIconRes;
	}
}
