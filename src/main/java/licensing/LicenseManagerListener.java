package licensing;

/**
 * Listeners of {@link LicenseManager}.
 */
public interface LicenseManagerListener
{
	interface StatusListener
	{
		/**
		 * @param status 1 when the app is licensed, 0 when not
		 */
		void onLicenseStatusChanged(int status);
	}
}
