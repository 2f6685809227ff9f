package app.listitems;

import android.widget.RadioButton;

import java.util.ArrayList;

public class RadioGroupManager {
    private ArrayList<RadioButton> buttons = new ArrayList();

    public void addButton(RadioButton button) {
        this.buttons.add(button);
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
