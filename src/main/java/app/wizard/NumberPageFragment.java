/*
 * A wizard page that edits a numeric setting. It resolves the setting by the key in its arguments,
 * binds a NumberView to it with index -1, and asks the input method to show the soft keyboard
 * whenever the page becomes visible to the user.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.frontend.editor2.wizard.ui.Views.NumberView;
import com.dorronex.v3.R;

import host.PageFragmentCallbacks;
import remote.ui.SettingItem;

public class NumberPageFragment extends Fragment {
    private PageFragmentCallbacks callbacks;
    private String key;
    private SettingItem page;

    /**
     * Returns early when the fragment has no activity, because the visibility hint can arrive
     * while it is detached.
     */
    private void showKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View currentFocus = activity.getCurrentFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(currentFocus, InputMethodManager.SHOW_FORCED);
    }

    public static NumberPageFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        NumberPageFragment fragment = new NumberPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity fails on this cast with ClassCastException before the
        // interface check runs.
        Activity activity = (Activity) context;
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getArguments().getString("key");
        // Requires onAttach to have run first so that callbacks is set.
        page = callbacks.getSetting(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_number_page, container, false);
        ((NumberView) rootView.findViewById(R.id.view)).bind(page, -1);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            showKeyboard();
        }
    }
}
