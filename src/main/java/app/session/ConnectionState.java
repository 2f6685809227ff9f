/*
 * Connection states; STOPPED suppresses automatic retries until connect runs.
 */
package app.session;

public enum ConnectionState
{
	INITIAL,
	CONNECTING,
	CONNECTED,
	STOPPED,
	DISCONNECTED
}
