package ir;

import android.content.Context;

/**
 * The one IR manager of the process.
 */
public class ConnectionManager extends IrManager {
    private static ConnectionManager instance;

    private ConnectionManager(Context context) {
        super(context);
    }

    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context.getApplicationContext());
        }
        return instance;
    }
}
