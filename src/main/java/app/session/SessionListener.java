package app.session;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;

import java.util.ArrayList;

/**
 * Callback for application specific events
 */
public interface SessionListener
{
	/**
	 * Invoked when there's updated to a remote layout.
	 *
	 * @param remoteId Remote identifier.
	 * @param layout   Updated layout.
	 */
	void OnLayout(String remoteId, Layout layout);

	/**
	 * Invoked when host needs to perform one or more actions.
	 *
	 * @param remoteId Remote identifier.
	 * @param action   Action to perform.
	 */
	void OnAction(String remoteId, Action action);

	/**
	 * Invoked when remote server sent a state update for a layout
	 *
	 * @param remoteId Remote layout id
	 * @param current  Current state
	 */
	void OnState(String remoteId, Layout current);

	/**
	 * Invoked when remote server responds with list of available remotes.
	 *
	 * @param remotes Available remote list.
	 */
	void OnRemotes(ArrayList remotes);

	/**
	 * Invoked when the session status has been changed
	 */
	void OnStatusChanged(boolean authenticated);

	/**
	 * Invoked when authentication finishes
	 */
	void OnAuthenticate(boolean success);

	/**
	 * Invoked when processing handshake finishes
	 * @param success True if handshake was successful
	 */
	void OnHandshake(boolean success);

	/**
	 * Invoked when progress update occurs
	 * @param progress Progress text
	 * @param done Done progress value
	 * @param max Maximum progress value
	 */
	void OnProgress(String progress, int done, int max);

	/**
	 * Invoked when a packet is received and parsed properly.
	 * @param packet Parsed packet.
	 */
	void OnReceived(Packet packet);
}
