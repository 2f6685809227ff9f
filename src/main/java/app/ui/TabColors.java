/*
 * Plain holder of four color ints for a tab: light, dark, text and divider.
 */
package app.ui;

public class TabColors {
	public int lightColor;
	public int darkColor;
	public int textColor;
	public int dividerColor;
}
