package host;

import remote.ui.SettingItem;

/**
 * Implemented by the activity that hosts the setting pages: each page looks its setting up by key.
 */
public interface PageFragmentCallbacks {
    SettingItem getSetting(String key);
}
