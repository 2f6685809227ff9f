package editors;

import android.view.View;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.editor2.Editor2ConfigActivity;

import java.util.ArrayList;

import styles.StyleHelper;

/**
 * Editor sections for a label (control type 4): text, theme colours and its tap action.
 */
public abstract class ListEditor
{
	public static void show(Editor2ConfigActivity activity, View root, Control control, ArrayList<String> lightValues,
			ArrayList<String> darkValues, StyleHelper style)
	{
		EditorSections.showText(activity, root);
		EditorSections.showExtras(activity, style, true);
		EditorSections.showThemes(activity, root);
		EditorSections.showAction(activity, (byte) 0, control.OnTap);
	}
}
