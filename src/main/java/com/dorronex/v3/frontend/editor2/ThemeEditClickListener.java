/*
 * Opens the colour dialog for one theme of the control being edited. It inflates the dialog layout
 * and has the activity fill its colour rows for the light or dark theme. On OK, a
 * ConfirmClickListener reveals the clear button whose id was stored here. Spinner picks change the
 * control as they are made, before OK.
 */
package com.dorronex.v3.frontend.editor2;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import com.dorronex.v3.R;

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
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_editor2_colors, null);

        activity.populateSpinners(dialogView, activity.control.Type, light);
        

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
        builder.setView(dialogView);

        builder.setTitle(R.string.editor2_colors_title);
        builder.show();
    }
}
