/*
 * Renders one toggle-button control. Its background color follows touch and checked state, and its
 * gestures run the control's action scripts through the host. The constructor registers the view
 * with the host's gesture dispatcher and sends raw touches to it. bindControl then merges theme
 * data, resolves colors and sets the label, icon or image and checked state. Each state change
 * stores a color in backgroundColor and then calls applyBackground, which fills with that color
 * alone or hands it to IconUtils together with the bitmap. bindControl must run before any touch
 * or check change, because only it fills style through getColors.
 */
package app.control;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;
import app.util.IconUtils;
import gesture.BaseGestureListener;

import com.dorronex.v3.backend.data.Control;

public class ButtonControlView extends ToggleButton implements ControlView, CompoundButton.OnCheckedChangeListener, BaseGestureListener.OnTapUpListener, BaseGestureListener.OnTouchDownListener, BaseGestureListener.OnTapListener, BaseGestureListener.OnLongPressListener {

	LayoutBuilder host;

	Control control;
	ControlView parent;

	TabColors style;
	TabColors parentStyle;

	BitmapDrawable background;

	BaseGestureListener touchDispatcher;

	int backgroundColor;

	public ButtonControlView(LayoutBuilder host, Control control, ControlView parent){
		super(host.getHost().getContext());

		this.host = host;
		this.control = control;
		this.parent = parent;

		touchDispatcher = host.getViewInfo(this);
		touchDispatcher.setTapUpListener(this);
		touchDispatcher.setTouchDownListener(this);
		touchDispatcher.setTapListener(this);
		touchDispatcher.setLongPressListener(this);

		// A single space on all three texts stops ToggleButton from showing its default on and off
		// labels when the control has no Text.
		setText(" ");
		setTextOn(" ");
		setTextOff(" ");
		setTextSize(16);

		this.setPadding(0, 0, 0, 0);

		this.setOnCheckedChangeListener(this);

		this.setOnTouchListener(touchDispatcher);
	}

	private void applyBackground(){

		if(background == null){
			this.setBackgroundColor(backgroundColor);
		} else {
			this.setBackgroundDrawable(IconUtils.layerWithColor(backgroundColor, background));
		}

	}

	@Override
	public void onTapUp(int x, int y){
		backgroundColor = style.darkColor;

		applyBackground();

		host.runAction(control.OnUp);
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

		this.setTextColor(style.dividerColor);

		if(control.Icon != null)
			background = IconUtils.getIconDrawable(host.getHost().getContext(), control.Icon, Gravity.CENTER);

		// Image is assigned after Icon, so when both are set the decoded image replaces the icon.
		if(control.Image != null)
			background = IconUtils.decodeDrawableWithGravity(this.getContext(), control.Image, Gravity.CENTER);


		// The checked-change listener was attached in the constructor, so this call fires
		// onCheckedChanged when the state really flips. That recolors the button and can run
		// OnChange during binding.
		if(control.Checked != null)
			setChecked(control.Checked);

		if(control.Text != null){
			this.setText(control.Text);
			this.setTextOn(control.Text);
			this.setTextOff(control.Text);
		}

		if(control.TextAlign != null)
			setGravity(AppUtil.alignGravity(control.TextAlign));

		// Unchecked uses darkColor and checked uses lightColor, the same rule onCheckedChanged
		// applies later.
		backgroundColor = isChecked()?style.lightColor:style.darkColor;

		applyBackground();

	}


	@Override
	public void onCheckedChanged(CompoundButton button, boolean newval){
		backgroundColor = isChecked()?style.lightColor:style.darkColor;

		applyBackground();

		if(control.OnChange != null)
			host.runAction(control.OnChange.put("Checked", newval));

	}

	@Override
	public void onTouchDown(int x, int y) {
		// Pressing shows textColor as feedback. onTapUp or onCheckedChanged later replaces it with
		// darkColor or the checked color.
		backgroundColor = style.textColor;

		applyBackground();

		host.runAction(control.OnDown);

	}

	@Override
	public void onTap(int x, int y) {

		if(control.OnTap != null)
			AppUtil.performHaptic(host.getHost().getContext());

		host.runAction(control.OnTap);
	}

	@Override
	public void onLongPress(int x, int y) {

		if(control.OnHold != null)
			AppUtil.performHaptic(host.getHost().getContext());

		host.runAction(control.OnHold);

	}
}
