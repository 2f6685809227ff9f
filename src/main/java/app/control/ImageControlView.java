package app.control;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.IconUtils;

import com.dorronex.v3.backend.data.Control;

/**
 * Image (type 13): the control's Image fitted into the view. A tap runs OnTap when it is set.
 */
public class ImageControlView extends AppCompatImageView implements ControlView, View.OnClickListener {

	LayoutBuilder host;
	Control control;
	ControlView parent;
	TabColors style, parentStyle;

	public ImageControlView(LayoutBuilder host, Control control, ControlView parent) {
		super(host.getHost().getContext());
		this.host = host;
		this.control = control;
		this.parent = parent;

		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setOnClickListener(this);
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

		if (control.Image != null) {
			// Decoded no larger than the screen needs.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			setImageBitmap(IconUtils.decodeScaledBitmap(control.Image, metrics.widthPixels, metrics.heightPixels));
		}
	}

	@Override
	public void onClick(View v) {
		host.runAction(control.OnTap);
	}
}
