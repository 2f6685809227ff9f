package x2;

public abstract class RuntimeVersion {
    public static String getVersion() {
        try {
            return F3.i_2.s.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
