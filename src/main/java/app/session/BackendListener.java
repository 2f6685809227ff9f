package app.session;

/**
 * A screen or part bound to the backend through {@code BackendConnection}.
 */
public interface BackendListener
{
	void onBackendAttached(RemoteSession session);

	void onBackendDetached(RemoteSession session);
}
