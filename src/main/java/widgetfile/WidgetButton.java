package widgetfile;

/**
 * One button of a legacy widget file: its colour (ARGB), icon (a drawable id of the old widget),
 * action URI and text.
 */
public class WidgetButton
{
	private int color;
	private int icon;
	private String uri;
	private String text = "";

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * 0 means no icon. The old widget showed the text instead of the icon whenever the button had
	 * text, so a button with text has no icon.
	 */
	public int getIcon()
	{
		return text.length() > 0 ? 0 : icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public String getURI()
	{
		return uri;
	}

	public void setURI(String uri)
	{
		this.uri = uri;
	}

	/**
	 * Never null; empty when the button has no text.
	 */
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text != null ? text : "";
	}
}
