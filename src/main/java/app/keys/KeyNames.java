package app.keys;

/**
 * Names of the keys and mouse buttons an action extra of type key(s) or button(s) can take; the
 * server reads key names without regard to case.
 */
public abstract class KeyNames {
    public static final String[] BUTTONS = {"Left", "Middle", "Right"};

    private static final String[] KEYS = {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11", "f12",
            "enter", "escape", "space", "tab", "back", "delete", "insert",
            "home", "end", "prior", "next", "up", "down", "left", "right",
            "shift", "control", "alt",
            "volume_up", "volume_down", "volume_mute",
            "media_play_pause", "media_next_track", "media_prev_track", "media_stop"};

    /**
     * The key names for a server platform: the common keys plus the platform's own system key.
     */
    public static String[] forRemote(String platform) {
        String system;
        if ("mac".equalsIgnoreCase(platform) || "osx".equalsIgnoreCase(platform))
            system = "command";
        else if ("windows".equalsIgnoreCase(platform))
            system = "lwin";
        else
            return KEYS.clone();
        String[] keys = new String[KEYS.length + 1];
        System.arraycopy(KEYS, 0, keys, 0, KEYS.length);
        keys[KEYS.length] = system;
        return keys;
    }
}
