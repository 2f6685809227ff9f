package styles;

/**
 * Quick-action buttons: previewed on the translucent dark bar, without the extra settings.
 */
public class DarkStyle implements StyleHelper
{
	@Override
	public int getStyleId()
	{
		return 2;
	}

	@Override
	public boolean hasExtras()
	{
		return false;
	}
}
