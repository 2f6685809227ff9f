package com.Calsanex.Remote2.Data;

/**
 * Every field is nullable; colors are kept as strings and are not parsed here.
 */
public class Theme
{
	public String Color;
	public String TextColor;
	public String ButtonColorEnd;
	public String ButtonColorStart;
	public String ButtonBorderColor;
	public Integer ButtonBorder;
    public Integer ButtonCorners;
    public String Normal;
	public String Active;
	public String Focus;
	public String BackColorStart;
	public String BackColorEnd;
	public String ToggledColorStart;
	public String ToggledColorEnd;
}
