package styles;

/**
 * Controls of full remote layouts: previewed with the normal colours, with the extra settings.
 */
public class LightStyle implements StyleHelper
{
	@Override
	public int getStyleId()
	{
		return 1;
	}

	@Override
	public boolean hasExtras()
	{
		return true;
	}
}
