package lg;

/**
 * Events of the LG IR blaster, as LgRemote passes them on.
 */
public interface LgListener {
    /** Learning finished; 0 means a code was learned. */
    void onResult(int status);

    void onDisconnected(int status);

    /** The blaster is ready for use. */
    void onConnected();

    void onStatus(int status);
}
