/*
 * Exported styling values, with colors held as strings and button border and corner sizes as
 * nullable integers; the class only declares the fields and sets no defaults.
 */
package com.dorronex.v3.backend.data;

import serialization.Exported;

public class Theme
{
	@Exported public String Color;
	@Exported public String TextColor;
	@Exported public String ButtonColorEnd;
	@Exported public String ButtonColorStart;
	@Exported public String ButtonBorderColor;
	@Exported public Integer ButtonBorder;
    @Exported public Integer ButtonCorners;
    @Exported public String Normal;
	@Exported public String Active;
	@Exported public String Focus;
	@Exported public String BackColorStart;
	@Exported public String BackColorEnd;
	@Exported public String ToggledColorStart;
	@Exported public String ToggledColorEnd;
}
