package connection;

import android.content.Context;

import app.session.BackendService;

/**
 * The welcome steps' view of the connection to the PC server: starts the backend and hands out
 * its state.
 */
public abstract class ConnectionManager {

    /**
     * Starts the backend (BackendService) if it is not running yet.
     */
    public static void initialize(Context context) {
        BackendService.getInstance(context);
    }

    public static ConnectionService getInstance(Context context) {
        return new ConnectionService(context);
    }
}
