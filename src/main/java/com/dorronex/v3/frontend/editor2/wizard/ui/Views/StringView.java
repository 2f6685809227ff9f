/*
 * Edits a free-text setting value and commits every change back to a SettingItem. bind does
 * nothing for a null source. Otherwise it swaps in a newly inflated EditText, fills it from the
 * slot at valueIndex or from the single value, and attaches the one StringTextWatcher the view
 * keeps. The watcher writes the field's text to that same slot, or to the single value when
 * valueIndex is -1, and commits.
 */
package com.dorronex.v3.frontend.editor2.wizard.ui.Views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calsanex.Remote.R;

import remote.ui.SettingItem;

public class StringView extends LinearLayout {


    private EditText editText;
    private SettingItem source;

    private TextView descriptionView;
    View view;
    Context context;
    StringTextWatcher textWatcher;
    private int valueIndex;

    public StringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;

        LayoutInflater inflator = LayoutInflater.from(context);

        view = inflator.inflate(R.layout.view_string_editor, null);


        addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


    }


    public void bind(SettingItem source, int valueIndex) {

        this.source = source;
        this.valueIndex = valueIndex;
        if (this.source != null) {
            TextView titleView = view.findViewById(android.R.id.title);
            titleView.setText(this.source.getTitle());

            LinearLayout linearLayout = view.findViewById(R.id.editor_container);

            // Each bind replaces the field in editor_container with a newly inflated one.
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // On a rebind the previous field is removed, so editor_container holds one field at a
            // time.
            if (editText != null)
                linearLayout.removeView(editText);

            editText = (EditText) inflator.inflate(R.layout.string_editor_view, null);

            linearLayout.addView(editText, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));


            // The field shows empty text when the value for this index (or the single value) is null.
            if( valueIndex != -1 && source.getValueAt(valueIndex) != null)
                editText.setText(this.source.getValueAt(valueIndex));
            else if(valueIndex == -1 && source.getValue() != null)
                editText.setText(this.source.getValue());
            else
                editText.setText("");

            // Created once per view and attached to each newly inflated field. It is attached
            // after setText so the initial value is not committed.
            if( textWatcher == null ) {
                textWatcher = new StringTextWatcher();
            }
            editText.addTextChangedListener(textWatcher);

            descriptionView = view.findViewById(R.id.description);
            descriptionView.setText(this.source.getHint());
        }
    }

    /**
     * Reads source and valueIndex at the moment each change happens, so after a rebind it writes
     * to the newly bound setting.
     */
    class StringTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is not committed when both the single value and the indexed value are
            // null, so an unset value stays null instead of becoming "".
            if( source.getValue() == null && source.getValueAt(valueIndex) == null && s.toString().equals("")) {
                return;
            }
            if( valueIndex != -1 ) {
                source.putValueAt(valueIndex, s.toString());
            }
            else{
                source.setValue(s.toString());
            }
            // Runs after every change, so each keystroke results in a commit.
            source.commit();
        }
    }
}
