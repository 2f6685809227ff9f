package editors;

import android.view.View;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.editor2.Editor2ConfigActivity;

import java.util.ArrayList;

import styles.StyleHelper;

/**
 * Editor sections for a button (control type 3): text, icon, theme colours and its actions. Only
 * full remote layouts (styles with extras) react to more than a tap.
 */
public abstract class ButtonEditor
{
	public static void show(Editor2ConfigActivity activity, View root, Control control, ArrayList<String> lightValues,
			ArrayList<String> darkValues, StyleHelper style)
	{
		EditorSections.showText(activity, root);
		EditorSections.showIcon(activity, root, control);
		EditorSections.showExtras(activity, style, true);
		EditorSections.showThemes(activity, root);

		EditorSections.showAction(activity, (byte) 0, control.OnTap);

		if (style.hasExtras())
		{
			EditorSections.showAction(activity, (byte) 3, control.OnHold);
			EditorSections.showAction(activity, (byte) 1, control.OnDown);
			EditorSections.showAction(activity, (byte) 2, control.OnUp);
			EditorSections.showAction(activity, (byte) 4, control.OnDoubleTap);
		}
	}
}
