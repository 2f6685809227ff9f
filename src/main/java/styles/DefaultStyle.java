package styles;

/**
 * Widget controls: previewed with the normal colours, without the extra settings.
 */
public class DefaultStyle implements StyleHelper
{
	@Override
	public int getStyleId()
	{
		return 0;
	}

	@Override
	public boolean hasExtras()
	{
		return false;
	}
}
