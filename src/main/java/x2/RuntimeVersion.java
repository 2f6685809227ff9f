/*
 * Reads kotlin.KotlinVersion.CURRENT by reflection and returns its text, or null when the class or
 * field is missing or cannot be linked.
 */
package x2;

public abstract class RuntimeVersion {
    public static String getVersion() {
        try {
            return Class.forName("kotlin.KotlinVersion").getField("CURRENT").get(null).toString();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
