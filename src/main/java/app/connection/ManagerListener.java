package app.connection;

import com.dorronex.v3.backend.data.Packet;

/**
 * Transport events of {@code ConnectionManager}, delivered on the Handler it was given.
 */
public interface ManagerListener
{
	void onConnectionChanged(boolean connected);

	void onProgress(int current, int total);

	void onPacket(Packet packet);

	void onConnectionLost();
}
