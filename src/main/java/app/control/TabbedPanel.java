/*
 * Shows one of several child pages at a time, with an optional row of toggle buttons above them
 * that picks the page. buildChildren makes one button and one page per child in the same order.
 * Because of that, a button's index in childButtons is its page's index in contentLayout.
 * selectIndex shows one page and checks its button, records selectedIndex and runs OnChange.
 * Button clicks and the Index value in bindControl both go through selectIndex.
 */
package app.control;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;

import com.dorronex.v3.backend.data.Control;

import java.util.ArrayList;

public class TabbedPanel extends LinearLayout implements ControlView, View.OnClickListener {

	Control control;
	ControlView parent;
	LinearLayout contentLayout;
	LayoutBuilder host;
	TabColors style, parentStyle;

	final int padding = LayoutBuilder.innerPadding;
	int selectedIndex = -1;

	ArrayList childButtons;

	ArrayList allViews;

	public TabbedPanel(LayoutBuilder host, Control control, ControlView parent){
		super(host.getHost().getContext());
		this.host = host;
		this.control = control;
		this.parent = parent;

		allViews = new ArrayList();

		// A missing Index defaults to the first page.
		if(this.control.Index == null)
			this.control.Index = 0;

		// The negative padding cancels the padding-sized margins given to every button and page,
		// so their outer edges line up with the panel's bounds.
		setPadding(-padding, -padding, -padding, -padding);
		setOrientation(VERTICAL);
		buildChildren();

	}

	private void buildChildren(){
		childButtons = new ArrayList();
		// The tab button row is only shown when at least one child has a caption
		boolean hasCaptions = false;

		LinearLayout topButtonRegion = new LinearLayout(host.getHost().getContext());
		topButtonRegion.setOrientation(HORIZONTAL);

		for(Control child : control.Children){
			if(child.Text != null)
				hasCaptions = true;
			Control c = new Control();
			// Type 15 must make host.buildControl return a ButtonControlView, or the cast below
			// throws ClassCastException. Only the caption is copied from the child.
			c.Type = (byte) 15;
			c.Text = child.Text;
			ButtonControlView v = (ButtonControlView) host.buildControl(c, this);
			v.setOnClickListener(this);
			childButtons.add(v);
			allViews.add(v);
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutBuilder.DEFAULT_PADDING);
			// Equal weights share the row's width evenly among the buttons.
			layoutParams.weight = 1;
			layoutParams.setMargins(padding, padding, padding, padding);

			topButtonRegion.addView(v, layoutParams);
		}

		if(hasCaptions)
			addView(topButtonRegion, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentLayout = new LinearLayout(host.getHost().getContext());

		for(Control child : control.Children){
			View v = host.buildControl(child, this);
			// An empty placeholder keeps page positions matched to button positions.
			if(v == null)
				v = new View(host.getHost().getContext());
			if(v != null){
				android.view.ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(padding, padding, padding, padding);

				// Every page starts hidden; nothing is shown until selectIndex runs.
				v.setVisibility(View.GONE);

				contentLayout.addView(v, layoutParams);

				allViews.add(v);
			}
		}

		addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void selectIndex(int index){
		// Selecting the current index again does nothing, so OnChange fires only on a real change.
		if(index == selectedIndex)
			return;


		// An index outside the range hides every page and unchecks every button but is still
		// stored and reported. An example is the -1 that indexOf returns for an unknown view.
		for(int i = 0; i < contentLayout.getChildCount(); i++){
			if(i == index) {
				contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
				((ButtonControlView)childButtons.get(i)).setChecked(true);
			}
			else {
				contentLayout.getChildAt(i).setVisibility(View.GONE);
				((ButtonControlView)childButtons.get(i)).setChecked(false);
			}
		}

		selectedIndex = index;

		if(control.OnChange != null)
			host.runAction(control.OnChange.put("Index", selectedIndex));

	}

	@Override
	public TabColors getColors() {
		parentStyle = parent.getColors();
		style = host.controlColors(parentStyle, control);		
		return style;
	}

	@Override
	public void bindControl(Control control) {
		host.mergeTheme(this.control, control);

		getColors();

		if(control.Index != null)
			selectIndex(control.Index);

		// allViews holds the buttons first and then the pages, so both get the same visibility
		// pass.
		for(View v : (ArrayList<View>)allViews)
			host.applyVisibility(v, new Control());

	}

	@Override
	public void onClick(View v) {
		AppUtil.performHaptic(host.getHost().getContext());
		// The clicked button's position in childButtons is the page index, because both lists were
		// filled in child order.
		selectIndex(childButtons.indexOf(v));
	}

}
