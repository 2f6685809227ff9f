package app.control;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;

import com.dorronex.v3.backend.data.Control;

/**
 * On/off switch (type 5) labelled with the control's Text. Flipping it sends OnChange with
 * "Checked"; a Checked value from the server only moves the switch.
 */
public class ToggleView extends Switch implements ControlView, CompoundButton.OnCheckedChangeListener {

	LayoutBuilder host;
	Control control;
	ControlView parent;
	TabColors style, parentStyle;

	boolean binding = false;

	public ToggleView(LayoutBuilder host, Control control, ControlView parent) {
		super(host.getHost().getContext());
		this.host = host;
		this.control = control;
		this.parent = parent;

		setTextSize(16);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = LayoutBuilder.outerPadding;
		setPadding(padding, 0, padding, 0);

		setOnCheckedChangeListener(this);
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

		setTextColor(style.dividerColor);
		setBackgroundColor(style.darkColor);

		if (control.Text != null)
			setText(control.Text);

		if (control.TextAlign != null)
			setGravity(AppUtil.getGravity(control.TextAlign));

		if (control.Checked != null) {
			binding = true;
			setChecked(control.Checked);
			binding = false;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (binding)
			return;

		AppUtil.performHaptic(getContext());

		if (control.OnChange != null)
			host.runAction(control.OnChange.put("Checked", checked));
	}
}
