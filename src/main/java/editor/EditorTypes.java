package editor;

/**
 * The "type" extra handed to Editor2Activity, which picks its layout policy by it.
 */
public abstract class EditorTypes
{
	/**
	 * The quick-actions editor: a row of buttons drawn on the translucent bar of the tablet
	 * policy, as in the notification. Must equal TabletLayoutPolicy.getTypeId().
	 */
	public static final int CONTROL = 2;

	/**
	 * The widget editor: any grid of rows, drawn as an ordinary layout. Must equal
	 * DefaultLayoutPolicy.getTypeId().
	 */
	public static final int DEFAULT = 0;
}
