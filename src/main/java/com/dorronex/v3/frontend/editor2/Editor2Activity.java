/*
 * Edits a layout held as a serialized Control tree and returns the edited tree as a serialized
 * Control. onCreate decodes the tree into EditorNode objects through buildTree, and the four mode
 * buttons in onClick strip old helper buttons with pruneUnusedNodes before inserting the helpers
 * for the new mode. refreshView renders rootNode.toControl() through LayoutBuilder, and taps come
 * back through applyControlColors, which finds the node in nodeMap and dispatches on editorMode
 * and the node's kind. Property edits round-trip through Editor2ConfigActivity with request code
 * 1, using the shared pendingNode and lastParent fields. Save serializes the tree again once the
 * helpers are pruned.
 */
package com.dorronex.v3.frontend.editor2;

import features.Features;

import app.control.ControlButton;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;

import app.ui.BuilderHost;
import app.ui.LayoutBuilder;
import app.ui.TabColors;

import app.uri.ActionRunner;

import app.util.IconUtils;

import app.utils.DialogHelper;

import com.dorronex.v3.frontend.views.preferences.PreferenceDialogs;

import serialization.BinaryDecoder;
import serialization.BinarySerializer;

import theme.ActivityTheme;

import policy.DefaultLayoutPolicy;
import policy.LayoutPolicy;
import policy.PhoneLayoutPolicy;
import policy.TabletLayoutPolicy;

import editor.EditorNode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Editor that mirrors a Control tree as EditorNode objects and adds helper buttons for the current
 * mode. Real controls keep kind Integer.MAX_VALUE; helpers carry a small kind that
 * applyControlColors dispatches on.
 */
public class Editor2Activity extends AppCompatActivity implements BuilderHost, BackendListener, View.OnClickListener
{
	/**
	 * Set only by onBackendAttached; runAction forwards ordinary actions to it.
	 */
	private RemoteSession backend;
	private EditorNode rootNode;
	private LayoutPolicy layoutPolicy = new DefaultLayoutPolicy();
	private EditorNode lastParent = null;
	/**
	 * Maps each Control object to the EditorNode that wraps it, and is the only way a tap on a
	 * rendered control reaches its node, so a node whose control is replaced must be re-keyed
	 * here.
	 */
	private HashMap nodeMap = new HashMap();
	/**
	 * Helper IDs are this prefix plus an increasing counter, so each helper gets a distinct ID
	 * that refreshView can pass to builder.findView.
	 */
	private String idPrefix = "__editor__";
	/**
	 * Type id from the launching intent; refreshView compares it with the tablet policy id to
	 * choose a transparent layout.
	 */
	private int viewType = 0;
	
	private BackendConnection sessionHelper;
	
	private int idCounter = 9512;
	/**
	 * Appends a Type 3 add helper at the end of parent, registers it and maps buttonType to a
	 * kind: 0 gives 2, 1 and 3 give 1, and 2 gives 0 only when the policy supports buttons. With 2
	 * and no button support, kind is never assigned here. Weight 0 is set only for buttonType 1.
	 */
	private EditorNode addButton(final int buttonType, EditorNode parent)
	{
		EditorNode button = new EditorNode();
		button.control.Type = (byte) 3;
		
		button.iconRes = R.drawable.editor_add;
		
		parent.children.add(button);
		nodeMap.put(button.control, button);
		button.parent = parent;
		button.control.ID = idPrefix + (++idCounter);
		
		if (buttonType == 0)
			button.kind = 2;

		if (buttonType == 1)
		{
			button.kind = 1;
			button.control.Weight = (byte) 0;
		}
		
		if (buttonType == 2 && layoutPolicy.supportsButtons())
		{
			button.kind = 0;
			
		}

		if (buttonType == 3)
		{
			button.kind = 1;
		}
		
		return button;
	}
	
	/**
	 * Shows the policy's type options in the map's insertion order. The dialog is asynchronous, so
	 * callers that add helpers after this call have them in place before the user chooses a type.
	 */
	private void pickControlType(final EditorNode parent, final TabColors colors)
	{
		final LinkedHashMap types = layoutPolicy.getTypeOptions(getContext());
	    final CharSequence[] items = (CharSequence[])types.keySet().toArray(new String[types.size()]);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.editor2_type_title);
	    builder.setItems(items, new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int item)
	        {
	        	boolean showConfigEditor = false;
	        	byte newWeight = 1;
	    		EditorNode newNode = new EditorNode();
	    		newNode.control.Weight = newWeight;
				Object cc = layoutPolicy.getTypeOptions(getContext()).get(items[item]);
				// The option value picks the new control's Type. Options 0 and 1 also open the
				// config editor, and option 3 gets an empty child list plus an initial section
				// holding a kind 2 add helper.
				switch((Integer)cc)
				{
					case 0:
						showConfigEditor = true;
						newNode.control.Type = (byte) 3;
						break;
						
					case 1:
						showConfigEditor = true;
						newNode.control.Type = (byte) 4;
						newNode.control.Text = "Your Text";
						break;
						
					case 2:
						newNode.control.Type = (byte) 23;
						break;
						
					case 3:
						newNode.control.Type = (byte) 20;
						newNode.control.Children = new ControlList();
						addSection(newNode, 0);
						break;
				}
				parent.control.Weight = newWeight;
    			newNode.parent = parent;
    			lastParent = newNode.parent;
    			nodeMap.put(newNode.control, newNode);
    			// Recorded so onActivityResult can find this node when the config editor returns.
    			pendingNode = newNode;
    			// insert before the trailing add button
    			lastParent.children.add((lastParent.children.size() - 1), newNode);
				
	    		// Without the config editor, the node goes into the tree as created and the view
	    		// is redrawn at once.
	    		byte[] data = BinarySerializer.toBytes(newNode.control);
				if (showConfigEditor)
				{
					Intent intent = new Intent(getApplicationContext(), Editor2ConfigActivity.class)
						.putExtra("control", data)
						.putExtra(Editor2ConfigActivity.EXTRA_TYPE, layoutPolicy.getTypeId())
						.putExtra("control", data)
						.putExtra("normal", colors.darkColor)
						.putExtra("active", colors.lightColor)
						.putExtra("color", colors.dividerColor)
						.putExtra("focus", colors.textColor);
					
					startActivityForResult(intent, 1);
	    		} else {
	    			refreshView(rootNode);
	    		}
	    		dialog.dismiss();
	        }
	    });
	    builder.show();
	}
	
	/**
	 * Offers left and right move helpers around parent within its own parent's child list. The
	 * right helper is inserted first at i + 1, so index i still points before the node for the
	 * left helper. Example: [A, B, C] with B at 1 becomes [A, B, 8, C], then [A, 7, B, 8, C].
	 */
	private void addMoveButtons(EditorNode parent)
	{
		for (int i = 0; i < parent.parent.children.size(); i++)
		{
			if (parent.parent.children.get(i) == parent)
			{
				// a trailing add button does not count as a position to move to
				int cap = 1;
				// When the last sibling is a kind 9 helper, the last real position is one earlier,
				// so no right helper is offered there.
				if (((EditorNode)parent.parent.children.get(parent.parent.children.size() - 1)).kind == 9)
					cap = 2;
				
				if (i != parent.parent.children.size() - cap)
					insertMoveControl(parent, 8, (i + 1));
				
				if (i != 0)
					insertMoveControl(parent, 7, i);
				
				break;
			}
		}
	}
	
	/**
	 * Same index logic as addMoveButtons, one level up. Each down (11) or up (10) helper sits
	 * inside its own wrapper node placed beside parent in the grandparent's list.
	 */
	private void addSiblingMoveButtons(EditorNode parent)
	{
		for (int i = 0; i < parent.parent.children.size(); i++)
		{
			if (parent.parent.children.get(i) == parent)
			{
				if (i != parent.parent.children.size() - 1)
					insertGroupWrapper(parent.parent, parent, 11, (i + 1));
				
				if (i != 0)
					insertGroupWrapper(parent.parent, parent, 10, i);
				
				break;
			}
		}
	}
	
	/**
	 * Removes every helper node below baseNode, depth first. A helper hit directly restarts the
	 * scan from index 0. A real node that ends up with no children after its own subtree is pruned
	 * is removed as well, so containers that held only helpers disappear. Real nodes that were
	 * already empty are left alone.
	 */
	private void pruneUnusedNodes(EditorNode baseNode)
	{
		// editor helper buttons carry a kind; real controls keep Integer.MAX_VALUE
		if (baseNode.kind != Integer.MAX_VALUE)
			return;
		
		for (int i = 0; i < baseNode.children.size(); i++)
		{
			EditorNode node = (EditorNode)baseNode.children.get(i);
			if (node.kind != Integer.MAX_VALUE)
			{
				removeNode(node, baseNode);
				// Restart the scan at index 0 (the loop's i++ follows).
				i = -1;
				continue;
			} else {
				if (node.children.size() == 0)
					continue;
				
				pruneUnusedNodes(node);
				if (node.children.size() == 0 && node.parent != null)
				{
					removeNode(node, node.parent);
					// The list shifted left by one, so the same index is examined again.
					i--;
					continue;
				}
			}
		}
	}
	
	/**
	 * Looks only at baseNode's direct children. It removes the first Type 21 child whose single
	 * child is a helper, then starts over, because removing inside the for-each would invalidate
	 * the iterator.
	 */
	private void removeRedundantGroups(EditorNode baseNode)
	{
		for (EditorNode node : (ArrayList<EditorNode>) baseNode.children)
		{
			if (node.control.Type.byteValue() == 21 && node.children.size() == 1 && ((EditorNode)node.children.get(0)).kind != Integer.MAX_VALUE)
			{
				baseNode.children.remove(node);
				removeRedundantGroups(baseNode);
				break;
			}
		}
	}
	
	/**
	 * Add-mode helpers. A Type 21 node gets a trailing kind 1 add helper unless its only child is
	 * already a helper, and a Type 20 node gets a new section when the policy supports buttons.
	 * The recursion also visits the sections just added, but each holds one helper and is skipped.
	 */
	private void addMissingButtons(EditorNode baseNode)
	{
		if (baseNode.control.Type.byteValue() == 21)
		{
			if (baseNode.children.size() != 1 || ((EditorNode)baseNode.children.get(0)).kind == Integer.MAX_VALUE)
			{
				addButton(1, baseNode);
			}
		}
		else if (baseNode.control.Type.byteValue() == 20 && layoutPolicy.supportsButtons())
		{
			addSection(baseNode, 2);
		}

		for (EditorNode node : (ArrayList<EditorNode>) baseNode.children)
		{
			addMissingButtons(node);
		}
	}
	
	/**
	 * Delete-mode helpers, placed like addMissingButtons: a kind 3 delete helper inside Type 21
	 * nodes, and a wrapper holding a kind 4 delete helper under Type 20 nodes, each gated by the
	 * policy.
	 */
	private void addMissingCategories(EditorNode baseNode)
	{
		if (baseNode.control.Type.byteValue() == 21)
		{
			if (baseNode.children.size() != 1 || ((EditorNode)baseNode.children.get(0)).kind == Integer.MAX_VALUE)
			{
				if (layoutPolicy.supportsButtons())
					addButtonAtEnd(baseNode, 0);
			}
		} else if (baseNode.control.Type.byteValue() == 20 && layoutPolicy.supportsGroups())
		{
			addGroupWithButton(baseNode, 1);
		}
		
		for (EditorNode node : (ArrayList<EditorNode>) baseNode.children)
		{
			addMissingCategories(node);
		}
	}
	
	/**
	 * Configure-mode helpers: a kind 5 link helper inside Type 21 nodes and a wrapper with a kind
	 * 6 link helper under Type 20 nodes, each gated by the policy's link support.
	 */
	private void addMissingActions(EditorNode baseNode)
	{
		if (baseNode.control.Type.byteValue() == 21 && layoutPolicy.supportsLinks())
		{
			if (baseNode.children.size() != 1 || ((EditorNode)baseNode.children.get(0)).kind == Integer.MAX_VALUE)
			{
				addLinkButton(baseNode,0);
			}
		}
		else if (baseNode.control.Type.byteValue() == 20 && layoutPolicy.supportsGroupLinks())
		{
			addGroupWithLink(baseNode, 1);
		}
		
		for (EditorNode node : (ArrayList<EditorNode>) baseNode.children)
		{
			addMissingActions(node);
		}
	}
	
	/**
	 * Inserts a move helper as a sibling of parent at index, with parent as the node to move. The
	 * kind selects the arrow icon, and other kinds get none.
	 */
	private void insertMoveControl(EditorNode parent, int buttonType, int index)
	{
		EditorNode button = new EditorNode();
		button.control.Type = (byte) 3;

		button.target = parent;
		button.control.ID = idPrefix + (++idCounter);
		nodeMap.put(button.control, button);
		button.kind = buttonType;

		switch (buttonType)
		{
			case 7:
				button.iconRes = R.drawable.editor_move_left;
				break;
			case 8:
				button.iconRes = R.drawable.editor_move_right;
				break;
			case 10:
				button.iconRes = R.drawable.editor_move_up;
				break;
			case 11:
				button.iconRes = R.drawable.editor_move_down;
				break;
		}
		
		button.parent = parent.parent;
		parent.parent.children.add(index, button);
	}
	
	/**
	 * Like insertMoveControl, but the helper goes into group at index while still targeting
	 * parent.
	 */
	private void insertButtonAt(EditorNode group, EditorNode parent, int buttonType, int index)
	{
		EditorNode button = new EditorNode();
		button.control.Type = (byte) 3;
		button.target = parent;
		button.control.ID = idPrefix + (++idCounter);
		nodeMap.put(button.control, button);
		button.kind = buttonType;

		switch (buttonType)
		{
			case 7:
				button.iconRes = R.drawable.editor_move_left;
				break;
			case 8:
				button.iconRes = R.drawable.editor_move_right;
				break;
			case 10:
				button.iconRes = R.drawable.editor_move_up;
				break;
			case 11:
				button.iconRes = R.drawable.editor_move_down;
				break;
		}
		
		button.parent = group;
		group.children.add(index, button);
	}
	
	/**
	 * For each Type 21 child, appends a kind 9 helper to that child when baseNode has more than
	 * one child and baseNode's own last child is not kind 9, then recurses into children that have
	 * children.
	 */
	private void addTrailingSpacers(EditorNode baseNode)
	{
		for (EditorNode node : (ArrayList<EditorNode>) baseNode.children)
		{
			if (node.control.Type.byteValue() == 21 && baseNode.children.size() > 1
					&& ((EditorNode)baseNode.children.get((baseNode.children.size() - 1))).kind != 9)
			{
				addTrailingAddButton(node);
			}
			if (node.children.size() > 0)
				addTrailingSpacers(node);
		}
	}
	
	/**
	 * Wraps a single move helper in a new weight 0 Type 21 node, so the up and down helpers take
	 * their own slot in parent's list.
	 */
	private void insertGroupWrapper(EditorNode parent, EditorNode target, int type, int index)
	{
		EditorNode group = new EditorNode();
		group.control.Type = (byte) 21;
		group.control.Weight = (byte) 0;
		group.parent = parent;
		insertButtonAt(group, target, type, 0);
		parent.children.add(index, group);
	}
	
	/**
	 * Appends a delete helper, kind 3 with weight 0 for buttonType 0 or kind 4 for buttonType 1.
	 * The group that addGroupWithButton creates is not itself put in nodeMap.
	 */
	private EditorNode addButtonAtEnd(EditorNode parent, int buttonType)
	{
		EditorNode button = new EditorNode();
		button.control.Type = (byte) 3;
		button.iconRes = R.drawable.editor_delete;
		
		button.parent = parent;
		button.control.ID = idPrefix + (++idCounter);
		nodeMap.put(button.control, button);
		if (buttonType == 0)
		{
			button.kind = 3;
			button.control.Weight = (byte) 0;
		} else if (buttonType == 1) {
			button.kind = 4;
		}
		parent.children.add(button);
		
		return button;
	}
	
	private void addGroupWithButton(EditorNode parent, int addType)
	{
		EditorNode group = new EditorNode();
		group.control.Type = (byte) 21;

		if (addType == 1)
			group.control.Weight = (byte) 0;
		
		addButtonAtEnd(group, addType);
		group.parent = parent;
		parent.children.add(group);
	}
	
	/**
	 * Appends a link helper, kind 5 with weight 0 for buttonType 0 or kind 6 for buttonType 1.
	 */
	private EditorNode addLinkButton(EditorNode parent, int buttonType)
	{
		EditorNode button = new EditorNode();
		button.control.Type = (byte) 3;

		button.iconRes = R.drawable.editor_link;
		button.parent = parent;
		button.control.ID = idPrefix + (++idCounter);
		nodeMap.put(button.control, button);
		parent.children.add(button);
		
		if (buttonType == 0)
		{
			button.kind = 5;
			button.control.Weight = (byte) 0;
		} else if (buttonType == 1) {
			button.kind = 6;
		}
		
		return button;
	}
	
	private void addGroupWithLink(EditorNode parent, int addType)
	{
		EditorNode group = new EditorNode();
		group.control.Type = (byte) 21;

		if (addType == 1)
			group.control.Weight = (byte) 0;
		
		addLinkButton(group, addType);
		group.parent = parent;
		parent.children.add(group);
	}
	
	/**
	 * Appends a registered Type 21 section holding one add helper from addButton(type), weight 0
	 * when type is 2, and redraws the whole tree after each call.
	 */
	private void addSection(EditorNode parent, int type)
	{
		EditorNode group = new EditorNode();
		nodeMap.put(group.control, group);
		group.control.Type = (byte) 21;
		
		if (type == 2)
			group.control.Weight = (byte) 0;
		
		group.parent = parent;
		addButton(type, group);
		
		parent.children.add(group);
		
		refreshView(rootNode);
	}
	
	/**
	 * The kind 9 helper targets the node it sits in; in mode 4 a tap on it offers up and down
	 * moves for that node.
	 */
	private void addTrailingAddButton(EditorNode parent)
	{
		EditorNode button = new EditorNode();
		button.kind = 9;
		button.target = parent;
		button.iconRes = R.drawable.editor_reorder_row;
		button.control.Weight = (byte) 0;
		button.control.Type = (byte) 3;
		button.control.ID = idPrefix + (++idCounter);

		button.parent = parent;
		nodeMap.put(button.control, button);
		button.parent.children.add(button);
	}
	/**
	 * Opens the config editor for the whole subtree of parent. It does nothing when no colors were
	 * supplied, and then pendingNode and lastParent keep their earlier values.
	 */
	private void startConfigEditor(EditorNode parent, TabColors colors)
	{
    	if (colors != null)
    	{
    		lastParent = parent.parent;
    		pendingNode = parent;
    		
    		byte[] data = BinarySerializer.toBytes(parent.toControl());
			Intent intent = new Intent(getApplicationContext(), Editor2ConfigActivity.class)
				.putExtra("control", data)
				.putExtra(Editor2ConfigActivity.EXTRA_TYPE, layoutPolicy.getTypeId())
				.putExtra("control", data)
				.putExtra("normal", colors.darkColor)
				.putExtra("active", colors.lightColor)
				.putExtra("color", colors.dividerColor)
				.putExtra("focus", colors.textColor);
			
			startActivityForResult(intent, 1);
    	}

	}
	
	/**
	 * Detaches node from parent and drops its map entry; its descendants keep any map entries they
	 * have.
	 */
	private void removeNode(EditorNode node, EditorNode parent)
	{
		parent.children.remove(node);
		nodeMap.remove(node.control);
		new StringBuilder().append(node.control.Text).append(node.control.Type);
	}
	
	/**
	 * On confirmation: when parent has more than 2 children, only node is removed. Otherwise
	 * parent itself is removed from its own parent, or, at the root, its child list is emptied.
	 * Example: parent [X, helper] has 2 children, so the whole parent goes.
	 */
	private void confirmDelete(final EditorNode parent, final EditorNode node)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.editor2_delete_message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.editor2_delete_confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				if (parent.children.size() > 2)
					parent.children.remove(node);
				else if (parent.parent != null)
					parent.parent.children.remove(parent);
				else
					parent.children = new ArrayList();
				refreshView(rootNode);
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.editor2_delete_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Node being edited in Editor2ConfigActivity; read and re-keyed in onActivityResult.
	 */
	private EditorNode pendingNode = null;
	@Override
	public Activity getContext()
	{
		return this;
	}
	
	/**
	 * Layers the centered icon over the helper background shape and uses the result as the
	 * button's background.
	 */
	private void applyIcon(int icon, ControlButton btn)
	{
		BitmapDrawable result = IconUtils.getBitmapDrawable(this, icon);
		result.setGravity(Gravity.CENTER);
		
		GradientDrawable normalShape = (GradientDrawable)IconUtils.getDrawableAs(this, R.drawable.editor_helper_background, GradientDrawable.class);
		IconUtils.setBackgroundDrawable(btn, IconUtils.layerDrawables(normalShape, result));

	}
	/**
	 * Prunes helpers first, so the index found and the shift by one count only real nodes.
	 * Example: [A, B, C], moving B forward, removes it to get [A, C] and re-adds it at 2, giving
	 * [A, C, B]. Bounds rely on addMoveButtons offering moves only away from the ends. The move
	 * helpers are then rebuilt around the node's new position.
	 */
	public void moveNodeInParent(EditorNode move, boolean forward)
	{
		pruneUnusedNodes(rootNode);
		removeRedundantGroups(rootNode);

		for (int i = 0; i < move.parent.children.size(); i++)
		{
			if (move.parent.children.get(i) == move)
			{
				move.parent.children.remove(move);
				
				if (forward == true)
					move.parent.children.add((i + 1), move);
				else
					move.parent.children.add(i - 1, move);
				addMoveButtons(move);
				addTrailingSpacers(rootNode);
				break;
			}
		}
	}
	
	/**
	 * Unlike moveNodeInParent, this only removes helper-only wrappers directly under rootNode
	 * before the index search, then redraws up and down wrappers around the moved node.
	 */
	public void moveNodeSibling(EditorNode move, boolean forward)
	{
		removeRedundantGroups(rootNode);

		for (int i = 0; i < move.parent.children.size(); i++)
		{
			if (move.parent.children.get(i) == move)
			{
				move.parent.children.remove(move);
				
				if (forward == true)
					move.parent.children.add((i + 1), move);
				else
					move.parent.children.add(i - 1, move);
				addSiblingMoveButtons(move);
				break;
			}
		}
	}

	private ImageButton addModeButton;
	private ImageButton deleteModeButton;
	private ImageButton groupModeButton;
	private ImageButton moveModeButton;

	/**
	 * Only the tablet and phone type ids replace the policy. Any other id keeps
	 * DefaultLayoutPolicy. The tablet case also resizes the container to 60dp high, centered with
	 * 10px margins on a translucent background, and needs setContentView to have run.
	 */
	private void setEditorMode(int type)
	{
		new StringBuilder().append(type).append("");
		
		if (type == new TabletLayoutPolicy().getTypeId())
		{
			layoutPolicy = new TabletLayoutPolicy();
			LinearLayout layout = (LinearLayout)findViewById(R.id.editor2_container);
			int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			lp.setMargins(10, 10, 10, 10);
			layout.setLayoutParams(lp);
			layout.setBackgroundColor(Color.parseColor("#cc000000"));
		} else if (type == new PhoneLayoutPolicy().getTypeId())
		{
			layoutPolicy = new PhoneLayoutPolicy();
		}
	}
	private int editorMode = 0;
	/**
	 * Renders the tree through LayoutBuilder, then gives each helper button its icon. Helper
	 * entries still in nodeMap but absent from the new view are skipped through the null check.
	 * The container is cleared before the new view is added.
	 */
	private void refreshView(EditorNode baseNode)
	{
		findViewById(R.id.editor2_container).setVisibility(View.VISIBLE);
		LayoutBuilder builder = new LayoutBuilder(this, "");
        Layout layout = new Layout();
        layout.Default = baseNode.toControl();
        View view;
        
		if (viewType == new TabletLayoutPolicy().getTypeId())
			view = builder.buildTransparentLayout(layout);
		else
			view = builder.buildLayout(layout);
        
		// draw icons on the editor's helper buttons
		ArrayList temp = new ArrayList(nodeMap.values());
		for (int i = 0; i < temp.size(); i++)
		{
			EditorNode ec = (EditorNode)temp.get(i);
			if (ec.kind == Integer.MAX_VALUE || ec.control.Type.byteValue() != 3)
				continue;
			
			View vv = builder.findView(ec.control.ID);
			if (vv == null)    
				continue;
			
			ControlButton btn = (ControlButton)vv;
			applyIcon(ec.iconRes, btn);
		}
		
		((LinearLayout)findViewById(R.id.editor2_container)).removeAllViews();
		if (view != null)
			((LinearLayout)findViewById(R.id.editor2_container)).addView(view);
	}
	
	/**
	 * Highlights the tapped mode button, then switches mode. Each mode prunes the previous mode's
	 * helpers before adding its own, so helpers never pile up. Add mode on an empty root creates
	 * the first section instead.
	 */
	@Override
	public void onClick(final View view)
	{
		boolean lightTheme = PreferenceDialogs.isLightTheme(this);
		addModeButton.setBackgroundResource(R.color.editor_mode_background);
		deleteModeButton.setBackgroundResource(R.color.editor_mode_background);
		groupModeButton.setBackgroundResource(R.color.editor_mode_background);
		moveModeButton.setBackgroundResource(R.color.editor_mode_background);
		view.setBackgroundResource(lightTheme ? R.color.editor_mode_selected_light : R.color.editor_mode_selected_dark);
		
		if (view == addModeButton)
		{
			pruneUnusedNodes(rootNode);
			editorMode = 1;
			if (rootNode.children == null || rootNode.children.size() == 0)
			{
				rootNode.children = new ArrayList();
				addSection(rootNode, 0);
			} else {
				addMissingButtons(rootNode);
				refreshView(rootNode);
			}
		}
			
		if (view == groupModeButton)
		{
			pruneUnusedNodes(rootNode);
			editorMode = 2;
			
			addMissingCategories(rootNode);
			
			refreshView(rootNode);
		}
		
		if (view == moveModeButton)
		{
			pruneUnusedNodes(rootNode);
			editorMode = 3;
			
			addMissingActions(rootNode);
			
			refreshView(rootNode);
		}
		
		if (view == deleteModeButton)
		{
			pruneUnusedNodes(rootNode);
			addTrailingSpacers(rootNode);
			editorMode = 4;
			
			refreshView(rootNode);
		}
	}
	
	/**
	 * Called with the Control that was tapped. In mode 4, move helpers move their target and real
	 * nodes or kind 9 helpers get fresh move helpers. In other modes, real nodes are configured
	 * (modes 1 and 3) or deleted (mode 2), and helpers act by kind.
	 */
	@Override
	public void applyControlColors(Control control, TabColors colors)
	{
		EditorNode clicked = (EditorNode)nodeMap.get(control);
		
		if (editorMode == 4)
		{
			if (clicked.kind == 7)
			{
				moveNodeInParent(clicked.target, false);
			} else if (clicked.kind == 8) {
				moveNodeInParent(clicked.target, true);
			} else if (clicked.kind == 10) {
				moveNodeSibling(clicked.target, false);
			} else if (clicked.kind == 11) {
				moveNodeSibling(clicked.target, true);
			} else if (clicked.kind == 9 && clicked.parent.children.size() > 1) {
				removeRedundantGroups(rootNode);
				pruneUnusedNodes(rootNode);
				addTrailingSpacers(rootNode);
				addSiblingMoveButtons(clicked.parent);
			} else if (clicked.kind == Integer.MAX_VALUE && clicked.parent.children.size() > 1) {
				removeRedundantGroups(rootNode);
				pruneUnusedNodes(rootNode);
				addTrailingSpacers(rootNode);
				addMoveButtons(clicked);
			}
			refreshView(rootNode);
		} else {
			
			if (clicked.kind == Integer.MAX_VALUE)
			{
				if (editorMode == 3)
				{
					pruneUnusedNodes(rootNode);
				}
				
				if (editorMode == 1 || editorMode == 3)
					startConfigEditor(clicked, colors);
				
				if (editorMode == 2)
					confirmDelete(clicked.parent, clicked);
			} else {
				// Kind 0 removes itself and appends a kind 1 add helper to the section. The dialog
				// then inserts the chosen control before that helper, and a new kind 0 section is
				// appended to the section's parent. Kind 2 builds the same structure, except the
				// new section holds a kind 0 helper only when the policy supports buttons.
				if (clicked.kind == 0) {
					EditorNode parent = clicked.parent;
					parent.children.remove(clicked);
					pickControlType(parent, colors);
					addButton(3, parent);
					addSection(clicked.parent.parent, 2);
				} else if (clicked.kind == 1) {
					pickControlType(clicked.parent, colors);
				} else if (clicked.kind == 2) {
					EditorNode parent = clicked.parent;
					parent.children.remove(clicked);
					addButton(3, parent);
					pickControlType(clicked.parent, colors);
					addSection(clicked.parent.parent, 2);
				} else if (clicked.kind == 3) {
					EditorNode parent = clicked.parent;
					confirmDelete(parent.parent, parent);
				} else if (clicked.kind == 4) {
					EditorNode parent = clicked.parent;
					// The helper sits in its own wrapper row, so the grid to delete is the
					// wrapper's parent.
					EditorNode grid = parent.parent;
					if (grid.parent != null)
						confirmDelete(grid.parent, grid);
					else
						confirmDelete(grid, parent);
				} else if (clicked.kind == 5) {
					// Pruning removes the link helpers before editing. onActivityResult restores
					// them in mode 3 whether the edit is saved or cancelled.
					pruneUnusedNodes(rootNode);
					startConfigEditor(clicked.parent, colors);
				} else if (clicked.kind == 6) {
					pruneUnusedNodes(rootNode);
					startConfigEditor(clicked.parent.parent, colors);
				}
				refreshView(rootNode);
			}
		}
			
	}

	/**
	 * On success, the decoded Control replaces the pending node's control. The map entry is
	 * re-keyed because lookups go by the Control object.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1)
		{
			Control returnControl = null;
			if (resultCode == RESULT_OK)
			{
				returnControl = (Control)BinaryDecoder.decode(data.getByteArrayExtra("control"), Control.class);
				
				if (nodeMap != null && pendingNode != null && pendingNode.control != null)
				{
					EditorNode editedNode = (EditorNode)nodeMap.get(pendingNode.control);
					nodeMap.remove(pendingNode.control);
					editedNode.control = returnControl;
					nodeMap.put(returnControl, editedNode);
					// Outside mode 3, the last child of lastParent gets weight 0.
					if (lastParent != null && editorMode != 3)
					{
						((EditorNode)lastParent.children.get(lastParent.children.size() - 1)).control.Weight = (byte) 0;
					}
					if (editorMode == 3)
					{
						addMissingActions(rootNode);
					}
					refreshView(rootNode);
				}
			}
			
			// A cancelled edit leaves any node inserted by pickControlType in the tree; only the
			// mode 3 link helpers are rebuilt.
			if (resultCode == RESULT_CANCELED)
			{
				if (editorMode == 3)
				{
					addMissingActions(rootNode);
					refreshView(rootNode);
				}
			}
		}
	}

	@Override
	public void onBackendAttached(RemoteSession helper)
	{
		backend = helper;
	}

	@Override
	public void onBackendDetached(RemoteSession helper)
	{
	}

	/**
	 * Actions whose name starts with "@" are handled locally. Others reach the backend only while
	 * an edit mode is active.
	 */
	@Override
	public void runAction(String controlID, Action action, boolean feedback)
	{
		if (action.Name != null && action.Name.startsWith("@"))
			ActionRunner.execute(Editor2Activity.this, action.Name, action.Extras, feedback);
		else if (editorMode != 0)
			backend.performActionInternal(controlID, action, null, feedback);
	}

	/**
	 * The theme is applied before super.onCreate so it affects the inflated views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ActivityTheme.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		sessionHelper = new BackendConnection(this);
		setContentView(R.layout.activity_editor2);
		ActivityTheme.applyDecor(this);
		
		Intent intent = getIntent();
		
		byte[] data = intent.getByteArrayExtra("control");
		Control control = (Control)BinaryDecoder.decode(data, Control.class);
		viewType = intent.getIntExtra("type", new DefaultLayoutPolicy().getTypeId());
		// Needs the content view in place, since the tablet branch looks up the container.
		setEditorMode(viewType);
		
		addModeButton = (ImageButton)findViewById(R.id.editor2_mode_add);
		addModeButton.setOnClickListener(this);
		
		// The field names differ from the view ids. The view with id editor2_mode_move drives mode
		// 4, editor2_mode_remove drives mode 2, and editor2_mode_configure drives mode 3.
		deleteModeButton = (ImageButton)findViewById(R.id.editor2_mode_move);
		deleteModeButton.setOnClickListener(this);
		
		groupModeButton = (ImageButton)findViewById(R.id.editor2_mode_remove);
		groupModeButton.setOnClickListener(this);
		
		moveModeButton = (ImageButton)findViewById(R.id.editor2_mode_configure);
		moveModeButton.setOnClickListener(this);
		
		// Without an incoming control, the root is an empty Type 20 node.
		rootNode = new EditorNode();
		if (control != null)
		{
			buildTree(rootNode, null, control);
		} else {
			rootNode.control.Type = (byte) 20;
			nodeMap.put(rootNode.control, rootNode);
		}
		refreshView(rootNode);
		// Starts the editor in mode 3 with the link helpers shown.
		onClick(moveModeButton);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.editor2_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
		// Every helper is pruned before serializing. In mode 4, helper-only wrappers under
		// rootNode are removed first. Setting mode 0 stops runAction from forwarding to the
		// backend.
		case R.id.editor2_save:
			if (editorMode == 4)
				removeRedundantGroups(rootNode);
			pruneUnusedNodes(rootNode);

			editorMode = 0;
			Intent response = new Intent();
			response.putExtra("control", BinarySerializer.toBytes(rootNode.toControl()));
			setResult(RESULT_OK, response);
			finish();
			return true;
		// Finishes without calling setResult, so the caller gets RESULT_CANCELED.
		case R.id.editor2_cancel:
			finish();
			return true;
		default:
			return true;
		}
	}
	
	/**
	 * Mirrors the Control tree depth first and registers every control in nodeMap. After copying,
	 * each control's Children is cleared, so structure lives only in the node lists while editing.
	 */
	private void buildTree(EditorNode editorNode, EditorNode parent, Control control)
	{
		editorNode.control = control;
		editorNode.parent = parent;
		nodeMap.put(control, editorNode);
		
		if (control.Children != null)
		{
			for (Control c : (AbstractCollection<Control>) control.Children)
			{
				EditorNode child = new EditorNode();
				buildTree(child, editorNode, c);
				editorNode.children.add(child);
			}
			editorNode.control.Children = null;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		sessionHelper.unbind();
	}

	/**
	 * Unsubscribed users are sent to the subscription screen and the activity finishes. bind still
	 * runs in that case, matching the unbind in onPause.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (!Features.isSubscribed(this))
		{
			DialogHelper.startSubscriptionActivity(this);
			finish();
		}

		sessionHelper.bind(this);
	}
}
