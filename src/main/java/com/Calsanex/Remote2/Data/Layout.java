package com.Calsanex.Remote2.Data;

import com.Calsanex.Remote2.Backend.serialization.ElementClass;

/**
 * Screen description. Controls form a tree through Control.Children. Light and Dark carry
 * per-theme colors beside the plain color strings.
 */
public class Layout {
	public String Error;
	public String ID;
	public String Color;
	public String LightColor;
	public String DarkColor;
	public Theme Light;
	public Theme Dark;
	public Integer Hash;
	public Control Default;
	public Action OnPause;
	public Action OnResume;
	public Action OnLaunch;
	public Action OnVolumeUp;
	public Action OnVolumeDown;
	public Byte Orientation;
	public Boolean NoScroll;
	@ElementClass(value = "com.Calsanex.Remote2.Data.Action")
	public ActionList Actions;
	@ElementClass(value = "com.Calsanex.Remote2.Data.Control")
	public ControlList Controls;
}
