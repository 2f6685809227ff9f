/*
 * A wizard page where the user types an IR code as text. TextChangeListener parses each edit and
 * stores the unified form in the setting, and the submit button parses the current text the same
 * way and passes the hex string to the ConnectionManager instance. onResume puts the setting's
 * value back into the field, which fires the text listener again and re-commits the value if it
 * parses.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import host.PageFragmentCallbacks;
import ir.ConnectionManager;
import ir.IrCode;
import remote.ui.SettingItem;
import com.dorronex.v3.R;

public class TextPageFragment extends Fragment {
    /**
     * Package-private so SubmitClickListener and TextChangeListener, in the same package, can
     * reach the fragment's state.
     */
    EditText inputField;
    Button submitButton;
    private PageFragmentCallbacks callbacks;
    SettingItem page;

    /**
     * Inner abstract class with empty before and on change callbacks, so subclasses only implement
     * afterTextChanged.
     */
    abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    }


    public static TextPageFragment newInstance(String key) {
        TextPageFragment fragment = new TextPageFragment();

        Bundle args = new Bundle();
        // onCreate reads this key back to look up the setting.
        args.putString("key", key);
        fragment.setArguments(args);

        return fragment;
    }

    public TextPageFragment() {
    }

    final void submit() {
        // Empty text is skipped without parsing.
        if (!TextUtils.isEmpty(inputField.getText().toString())) {
            try {
                IrCode code = IrCode.parse(inputField.getText().toString(), null);
                // Only the unified form is sent, matching what TextChangeListener stores in the
                // setting.
                code = code.get("unified");
                String hex = code.toString();
                ConnectionManager conn = ConnectionManager.getInstance(getActivity());
                conn.setCode(hex);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) context;
    }

    /**
     * Needs the callbacks set in onAttach to resolve the page by key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String key = args.getString("key");
        // Requires onAttach to have set callbacks first.
        page = callbacks.getSetting(key);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.wizard_ir_text_page, container, false);

        submitButton = rootView.findViewById(R.id.wizard_ir_submit);
        submitButton.setOnClickListener(new SubmitClickListener(this));

        inputField = rootView.findViewById(R.id.wizard_ir_text);
        // Added after the view is inflated, so the listener sees every later change, including the
        // setText in onResume.
        inputField.addTextChangedListener(new TextChangeListener(this));

        ((TextView) rootView.findViewById(android.R.id.title)).setText(R.string.wizard_ir_text_title);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires onCreateView to have set inputField. Setting the text triggers
        // TextChangeListener, which parses the value and commits it again.
        inputField.setText(page.getValue());

    }
}
