package app.control;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;

import com.dorronex.v3.backend.data.Control;

import java.util.ArrayList;

/**
 * A grid (type 20) stacks its children top to bottom; a row (type 21) places them side by side.
 * Rows have no builder case of their own, so a grid builds its row children here. Each child
 * shares the free space by its Weight (1 when unset); weight 0 gives it a fixed DEFAULT_PADDING
 * along the container's axis.
 */
public class ContainerView extends LinearLayout implements ControlView {

	LayoutBuilder host;
	Control control;
	ControlView parent;
	TabColors style, parentStyle;

	final int padding = LayoutBuilder.innerPadding;

	ArrayList views;

	public ContainerView(LayoutBuilder host, Control control, ControlView parent) {
		super(host.getHost().getContext());
		this.host = host;
		this.control = control;
		this.parent = parent;

		views = new ArrayList();

		boolean row = control.Type != null && control.Type.byteValue() == 21;
		setOrientation(row ? HORIZONTAL : VERTICAL);

		// As in TabbedPanel, the negative padding cancels the margin of the children at the edges.
		setPadding(-padding, -padding, -padding, -padding);

		if (control.Children == null)
			return;

		for (Control child : control.Children) {
			View v;
			if (child.Type != null && child.Type.byteValue() == 21) {
				v = new ContainerView(host, child, this);
				host.applyVisibility(v, child);
			} else {
				v = host.buildControl(child, this);
			}

			if (v != null) {
				addView(v, childParams(child, row));
				views.add(v);
			}
		}
	}

	private LinearLayout.LayoutParams childParams(Control child, boolean row) {
		int weight = child.Weight == null ? 1 : child.Weight.byteValue();

		LinearLayout.LayoutParams lp;
		if (weight == 0) {
			lp = row ? new LinearLayout.LayoutParams(LayoutBuilder.DEFAULT_PADDING, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutBuilder.DEFAULT_PADDING);
		} else {
			lp = row ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight)
					: new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, weight);
		}
		lp.setMargins(padding, padding, padding, padding);
		return lp;
	}

	/**
	 * The page caption, the same Text that TabbedPanel puts on its tab buttons.
	 */
	public CharSequence getTitle() {
		return control.Text == null ? "" : control.Text;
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

		if (control.Text != null)
			this.control.Text = control.Text;

		getColors();

		// Children pick up the colours again, since they derive from this container's.
		for (View v : (ArrayList<View>) views)
			host.applyVisibility(v, new Control());
	}
}
