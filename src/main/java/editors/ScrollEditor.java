package editors;

import android.view.View;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.editor2.Editor2ConfigActivity;

import java.util.ArrayList;

import styles.StyleHelper;

/**
 * Editor sections for a row (control type 21): theme colours, which its controls inherit.
 */
public abstract class ScrollEditor
{
	public static void show(Editor2ConfigActivity activity, View root, Control control, ArrayList<String> lightValues,
			ArrayList<String> darkValues, StyleHelper style)
	{
		EditorSections.showExtras(activity, style, false);
		EditorSections.showThemes(activity, root);
	}
}
