package theming;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.Theme;

/**
 * Writes one colour of a control's theme override. Odd kinds are the light theme, even kinds the
 * dark one: 3/4 normal, 5/6 focus (the pressed colour), 9/10 colour.
 */
public abstract class ThemeSettings
{
	/**
	 * A null colour clears that colour. The theme is created when the control has none.
	 */
	public static void applyColor(byte kind, Control control, String color)
	{
		boolean light = (kind % 2) == 1;
		Theme theme = light ? control.Light : control.Dark;

		if (theme == null)
		{
			theme = new Theme();

			if (light)
				control.Light = theme;
			else
				control.Dark = theme;
		}

		switch (kind)
		{
			case 3:
			case 4:
				theme.Normal = color;
				break;

			case 5:
			case 6:
				theme.Focus = color;
				break;

			case 9:
			case 10:
				theme.Color = color;
				break;
		}
	}
}
