/*
 * Handles the OK button of the theme colour dialog opened by a ThemeEditClickListener by showing
 * that listener's clear button again in its activity.
 */
package com.dorronex.v3.frontend.editor2;

import android.content.DialogInterface;
import android.view.View;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final ThemeEditClickListener owner;

    ConfirmClickListener(ThemeEditClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.findViewById(owner.clearButtonId).setVisibility(View.VISIBLE);
    }

}
