package app.session;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;

import java.util.ArrayList;

/**
 * A {@code SessionListener} that ignores every event; subclasses override what they need.
 */
public abstract class SessionListenerAdapter implements SessionListener
{
	public void OnLayout(String remoteId, Layout layout) {}

	public void OnAction(String remoteId, Action action) {}

	public void OnState(String remoteId, Layout current) {}

	public void OnRemotes(ArrayList remotes) {}

	public void OnStatusChanged(boolean authenticated) {}

	public void OnAuthenticate(boolean success) {}

	public void OnHandshake(boolean success) {}

	public void OnProgress(String progress, int done, int max) {}

	public void OnReceived(Packet packet) {}
}
