package app.settings;

import remote.ui.SettingItem;

/**
 * The screen that owns a tree of settings. Items report to it when their value was committed, and
 * sections whose children depend on the chosen value ask it to save, so it rebuilds the pages.
 */
public interface SettingsStore {
    void register(SettingItem item);

    void save();
}
