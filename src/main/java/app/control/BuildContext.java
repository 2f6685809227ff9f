package app.control;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.Layout;

/**
 * The parent of a layout's root control: it supplies the build colours with the layout's own
 * colours applied over them.
 */
public class BuildContext implements ControlView {

	LayoutBuilder host;
	Layout layout;
	TabColors colors;

	public BuildContext(LayoutBuilder host, Layout layout, TabColors colors) {
		this.host = host;
		this.layout = layout;
		this.colors = colors;
	}

	@Override
	public TabColors getColors() {
		return host.layoutColors(colors, layout);
	}

	/**
	 * There is no view of its own to bind.
	 */
	@Override
	public void bindControl(Control control) {
	}
}
