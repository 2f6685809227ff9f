package com.dorronex.v3.frontend.views.welcome;

import androidx.fragment.app.Fragment;

/**
 * A welcome step that scans while it is the shown page. WelcomeActivity calls onScanRequested
 * when the step is shown and onHidden when another step replaces it.
 */
public abstract class BaseWelcomeFragment extends Fragment {

    /**
     * The step is no longer shown: stop scanning and drop pending checks.
     */
    public abstract void onHidden();

    /**
     * The step is shown: start scanning.
     */
    public abstract void onScanRequested();
}
