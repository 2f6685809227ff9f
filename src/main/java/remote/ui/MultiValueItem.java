/*
 * Setting item holding several values, edited in a ChoiceDialogFragment of the type given at
 * construction. The values list holds the choices the item offers, filled by addValueItems or
 * replaceValues. The chosen strings are read from the bundle through getValues and drive
 * addEntries and isValid.
 */
package remote.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.ChoiceItem;
import app.wizard.ChoiceDialogFragment;

import app.settings.SettingEntry;
import app.settings.SettingsStore;

/**
 * Setting that stores a list of values, edited in a choice dialog of the given type
 */
public class MultiValueItem extends SettingItem {
    protected ArrayList values = new ArrayList<>();
    private ChoiceDialogFragment.ChoiceType valueType;

    public MultiValueItem(Bundle bundle, SettingsStore store, String title, String group, String help, ChoiceDialogFragment.ChoiceType type) {
        super(bundle, store, title, group, help);
        valueType = type;
    }

    public MultiValueItem setSingleValue(String value) {
        setValue(value);
        return this;
    }

    @Override
    public Fragment createFragment() {
        return ChoiceDialogFragment.newInstance(getKey(), valueType);
    }

    @Override
    public void addEntries(ArrayList list) {
        // Each chosen value becomes its own entry, with the title plus index and the key plus "&"
        // plus index; e.g. values a and b under key k give the keys "k&0" and "k&1". An absent or
        // empty list adds nothing.
        ArrayList items = getValues();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); ++i) {
                list.add(new SettingEntry(getTitle() + " " + i, (String) items.get(i), getKey() + "&" + i));
            }
        }
    }

    @Override
    public boolean isValid() {
        // Valid only when the bundle holds a non-empty string list under this item's prefix.
        return getValues() != null && getValues().size() > 0;
    }

    public ArrayList getValueList() {
        return values;
    }

    public MultiValueItem replaceValues(List list) {
        values.clear();
        values.addAll(list);
        return this;
    }

    public MultiValueItem addValueItems(ChoiceItem... items) {
        values.addAll(Arrays.asList(items));
        return this;
    }
}
