package app.control;

import android.content.res.ColorStateList;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;

import com.dorronex.v3.backend.data.Control;

/**
 * Slider (type 7) over 0..ProgressMax. Moving it sends OnChange with "Progress"; grabbing and
 * releasing it send OnDown and OnUp. Server updates of Progress are ignored while it is held.
 */
public class SeekBarView extends AppCompatSeekBar implements ControlView, SeekBar.OnSeekBarChangeListener {

	LayoutBuilder host;
	Control control;
	ControlView parent;
	TabColors style, parentStyle;

	boolean tracking = false;

	public SeekBarView(LayoutBuilder host, Control control, ControlView parent) {
		super(host.getHost().getContext());
		this.host = host;
		this.control = control;
		this.parent = parent;

		setOnSeekBarChangeListener(this);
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

		// The filled part and the knob use the active colour, the rest of the track the normal one.
		setProgressTintList(ColorStateList.valueOf(style.lightColor));
		setThumbTintList(ColorStateList.valueOf(style.lightColor));
		setProgressBackgroundTintList(ColorStateList.valueOf(style.darkColor));

		if (control.ProgressMax != null)
			setMax(control.ProgressMax);

		if (control.Progress != null && !tracking)
			setProgress(control.Progress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the user's moves are sent, not values set by bindControl.
		if (fromUser && control.OnChange != null)
			host.runAction(control.OnChange.put("Progress", progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
		host.runAction(control.OnDown);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		host.runAction(control.OnUp);
	}
}
