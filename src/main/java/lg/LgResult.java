package lg;

/**
 * A code the LG IR blaster learned: its raw bytes and the id the blaster gave it.
 */
public class LgResult {
    public final byte[] data;
    public final int id;

    public LgResult(byte[] data, int id) {
        this.data = data;
        this.id = id;
    }
}
