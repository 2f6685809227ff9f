package styles;

/**
 * How the control editor looks and what it offers for one kind of layout. The style id equals
 * the layout policy's type id (see editor.EditorTypes), which the layout editor passes on.
 */
public interface StyleHelper
{
	int getStyleId();

	/**
	 * The extra settings (control ID, visibility, text alignment, weight) are shown. Only full
	 * remote layouts use them; widgets and the quick-actions bar do not.
	 */
	boolean hasExtras();
}
