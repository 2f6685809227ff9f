package com.dorronex.v3.frontend.editor2;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Opens the colour dialog for one theme of the activity's control. The view is inflated fresh on
 * each click, so spinners start from the control's current colours.
 */
class ThemeEditClickListener implements View.OnClickListener {

    final Editor2ConfigActivity activity;
    final boolean light;
    final int clearButtonId;

    ThemeEditClickListener(Editor2ConfigActivity activity, boolean light, int removeButton) {
        this.activity = activity;
        this.light = light;
        this.clearButtonId = removeButton;
    }

    @Override
    public void onClick(View v) {
        View dialogView = LayoutInflater.from(activity).inflate(2131492927, null);

        // Fills the spinners for whichever theme this listener was created for; a null Type throws
        // when populateSpinners unboxes it.
        activity.populateSpinners(dialogView, activity.control.Type, light);
        

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The spinners write colours into the control as they change, so confirming only has to
        // reveal the remove button; there is no cancel button.
        builder.setPositiveButton(2131820600, new ConfirmClickListener(this));
        builder.setView(dialogView);

        builder.setTitle(2131820720);
        builder.show();
    }
}
