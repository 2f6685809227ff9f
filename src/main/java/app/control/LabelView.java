package app.control;

import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;

import com.dorronex.v3.backend.data.Control;

/**
 * Label (type 4): the control's Text on the normal colour, in the text colour, centred unless
 * TextAlign says otherwise.
 */
public class LabelView extends AppCompatTextView implements ControlView {

	LayoutBuilder host;
	Control control;
	ControlView parent;
	TabColors style, parentStyle;

	public LabelView(LayoutBuilder host, Control control, ControlView parent) {
		super(host.getHost().getContext());
		this.host = host;
		this.control = control;
		this.parent = parent;

		setTextSize(16);
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);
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
	}
}
