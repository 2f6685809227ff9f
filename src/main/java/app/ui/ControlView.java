package app.ui;

import com.dorronex.v3.backend.data.Control;

/**
 * Implemented by views built from controls.
 * 
 */
public interface ControlView {

	TabColors getColors();
	/**
	 * Called with the control's data whenever its view is built or refreshed.
	 */
	void bindControl(Control control);
	
}
