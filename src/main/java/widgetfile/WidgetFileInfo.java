package widgetfile;

/**
 * The widget-wide settings read from a legacy widget file.
 */
public class WidgetFileInfo
{
	/**
	 * The widget shows its settings button. A file without the attribute counts as editable.
	 */
	public boolean editable = true;
}
