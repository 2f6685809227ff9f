/*
 * Setting item edited on a TextPageFragment opened with this item's full key. It adds one summary
 * entry of title, value and key, and it counts as valid only when its stored value is non-empty.
 */
package remote.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.wizard.TextPageFragment;

import app.settings.SettingEntry;
import app.settings.SettingsStore;

public class ActionItem extends SettingItem {
    public ActionItem(Bundle bundle, SettingsStore store, String title, String group, String help) {
        super(bundle, store, title, group, help);
    }

    @Override
    public Fragment createFragment() {
        return TextPageFragment.newInstance(getKey());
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
