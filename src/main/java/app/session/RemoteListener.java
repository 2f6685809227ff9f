package app.session;

/**
 * A bound listener that is no screen, so it does not keep the backend alive.
 */
public interface RemoteListener extends BackendListener
{
}
