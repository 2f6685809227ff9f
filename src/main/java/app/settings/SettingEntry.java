package app.settings;

/**
 * One summary row of a settings tree: the setting's title, its current value and its key.
 */
public class SettingEntry {
    public final String title;
    public final String value;
    public final String key;

    public SettingEntry(String title, String value, String key) {
        this.title = title;
        this.value = value;
        this.key = key;
    }
}
