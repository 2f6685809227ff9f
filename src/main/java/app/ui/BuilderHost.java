/*
 * Callbacks a layout builder needs from its host: the Android context, applying control colors,
 * and running a page's actions.
 */
package app.ui;

import android.content.Context;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;

/**
 * Interface to UI engine.
 * 
 */
public interface BuilderHost {

	Context getContext();
	
	void applyControlColors(Control control, TabColors colors);
	
	void runAction(String pageId, Action action, boolean async);
}
