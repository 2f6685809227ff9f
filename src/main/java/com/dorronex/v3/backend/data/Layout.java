/*
 * Carries a full screen as exported data: screen-wide event Actions, theme settings, a Default
 * control and the top-level ControlList, with an ActionList of further Actions alongside.
 */
package com.dorronex.v3.backend.data;

import serialization.ArrayOf;
import serialization.Exported;

/**
 * Screen description. Controls form a tree through Control.Children. Light and Dark carry
 * per-theme colors beside the plain color strings.
 */
public class Layout {
	@Exported public String Error;
	@Exported public String ID;
	@Exported public String Color;
	@Exported public String LightColor;
	@Exported public String DarkColor;
	@Exported public Theme Light;
	@Exported public Theme Dark;
	@Exported public Integer Hash;
	/**
	 * Default is a single Control held apart from Controls; nothing here inserts it into that
	 * list.
	 */
	@Exported public Control Default;
	@Exported public Action OnPause;
	@Exported public Action OnResume;
	@Exported public Action OnLaunch;
	@Exported public Action OnVolumeUp;
	@Exported public Action OnVolumeDown;
	@Exported public Action OnOrientation;
	@Exported public Action OnGravity;
	@Exported public Byte Orientation;
	@Exported public Boolean NoScroll;
	@ArrayOf("com.dorronex.v3.backend.data.Action")
	@Exported public ActionList Actions;
	@ArrayOf("com.dorronex.v3.backend.data.Control")
	@Exported public ControlList Controls;
}
