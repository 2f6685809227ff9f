/*
 * Forwards a click on the view it is attached to to the given TextPageFragment's submit method.
 */
package app.wizard;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    private final TextPageFragment fragment;

    SubmitClickListener(TextPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submit();

    }
}
