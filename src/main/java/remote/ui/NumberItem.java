/*
 * Setting item edited on a NumberPageFragment for its key. It adds one summary entry of title,
 * value and key, and it counts as valid only when its stored value is non-empty.
 */
package remote.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.wizard.NumberPageFragment;

import app.settings.SettingEntry;
import app.settings.SettingsStore;

public class NumberItem extends SettingItem {
    public NumberItem(Bundle bundle, SettingsStore store, String title, String key, String hint) {
        super(bundle, store, title, key, hint);
    }

    @Override
    public Fragment createFragment() {
        return NumberPageFragment.newInstance(getKey());
    }

    @Override
    public void addEntries(ArrayList list) {
        list.add(new SettingEntry(getTitle(), getValue(), getKey()));
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getValue());
    }
}
