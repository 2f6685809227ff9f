package editor;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;

import java.util.ArrayList;

/**
 * One node of the editor's tree: a control of the edited layout (kind Integer.MAX_VALUE) or one of
 * the editor's helper buttons (kinds 0 to 11). The children list is the node's record of the
 * hierarchy; the control's own Children list is rebuilt from it by toControl.
 */
public class EditorNode
{
	public Control control = new Control();
	public ArrayList children = new ArrayList();
	public EditorNode parent;
	/**
	 * For move and row helpers: the node the helper acts on.
	 */
	public EditorNode target;
	public int kind = Integer.MAX_VALUE;
	/**
	 * Drawable drawn on a helper button.
	 */
	public int iconRes;

	/**
	 * Returns this node's own control object (the editor maps views back to nodes through it),
	 * with Children rebuilt from the child nodes. A leaf that never had a Children list keeps none.
	 */
	public Control toControl()
	{
		if (!children.isEmpty() || control.Children != null)
		{
			ControlList list = new ControlList();

			for (Object child : children)
				list.add(((EditorNode) child).toControl());

			control.Children = list;
		}

		return control;
	}
}
