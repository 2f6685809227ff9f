package app.control;

import android.view.View;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;

import com.dorronex.v3.backend.data.Control;

/**
 * Space (type 23): an empty view that only takes up room in its row or grid.
 */
public class SpaceView extends View implements ControlView {

	LayoutBuilder host;
	Control control;
	ControlView parent;
	TabColors style, parentStyle;

	public SpaceView(LayoutBuilder host, Control control, ControlView parent) {
		super(host.getHost().getContext());
		this.host = host;
		this.control = control;
		this.parent = parent;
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
	}
}
