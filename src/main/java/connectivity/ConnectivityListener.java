package connectivity;

/**
 * Told when the device gains its first network or loses its last one.
 */
public interface ConnectivityListener
{
	void onConnectivityChanged(boolean connected);
}
