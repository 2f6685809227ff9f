package app.listitems;

import android.widget.RadioButton;

import java.util.ArrayList;

public class RadioGroupManager {
    private ArrayList<RadioButton> buttons = new ArrayList();
    private ArrayList<SelectableItem> items = new ArrayList();

    public void addButton(RadioButton button) {
        this.buttons.add(button);
    }

    public void addItem(SelectableItem item) {
        this.items.add(item);
    }

    /**
     * Marks every other item of the group unchecked, so rows bound again show only this one checked.
     */
    public void uncheckOthers(SelectableItem item) {
        for (SelectableItem other : this.items) {
            if (other != item) other.checked = false;
        }
    }

    /**
     * Compares by identity. The given button is checked even if it was never added.
     */
    public void checkExclusively(RadioButton button) {
        for (RadioButton rb : this.buttons) {
            if (rb != button) rb.setChecked(false);
        }
        button.setChecked(true);
    }
}
