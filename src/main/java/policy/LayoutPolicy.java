package policy;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * What the layout editor lets the user do for one kind of layout. The type id is the "type" extra
 * the editor is started with (see editor.EditorTypes).
 */
public interface LayoutPolicy
{
	int getTypeId();

	/**
	 * Rows may be added and deleted.
	 */
	boolean supportsButtons();

	/**
	 * A whole grid section may be deleted.
	 */
	boolean supportsGroups();

	/**
	 * A row may be configured.
	 */
	boolean supportsLinks();

	/**
	 * A grid section may be configured.
	 */
	boolean supportsGroupLinks();

	/**
	 * The control types offered when adding, label to option (0 button, 1 label, 2 space, 3 grid
	 * section), in the order shown.
	 */
	LinkedHashMap<String, Integer> getTypeOptions(Context context);
}
