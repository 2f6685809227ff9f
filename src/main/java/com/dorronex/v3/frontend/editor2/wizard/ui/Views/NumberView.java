/*
 * Edits one numeric setting value in a text field and writes each change back to a SettingItem.
 * bind must run before any editing: it looks up the title, description and field in the inflated
 * layout, shows the stored value, then attaches NumberTextWatcher. The watcher commits accepted
 * text through commitValue, and when the text is rejected it puts the stored value back into the
 * field. valueIndex -1 addresses the setting's single value, and any other index addresses one
 * slot of a multi-valued setting.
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

import remote.ui.MultiValueItem;
import remote.ui.SettingItem;

public class NumberView extends LinearLayout {

    private EditText editText;
    private SettingItem source;

    private TextView descriptionView;

    View view;
    Context context;
    private int valueIndex;
    private boolean negativePending = false;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {


        this.context = context;

        LayoutInflater inflator = LayoutInflater.from(context);

        view = inflator.inflate(R.layout.view_number_editor, null);


        addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


    }

    private void moveCursorToEnd() {
        editText.setSelection(editText.length());
    }

    /**
     * Every edit that passes the watcher goes through here, so each keystroke is committed
     * immediately rather than when the field loses focus.
     */
    private void commitValue(String value) {
        if (valueIndex != -1) {
            source.putValueAt(valueIndex, value);
        } else {
            source.setValue(value);
        }
        source.commit();
    }

    public void bind(SettingItem source, int valueIndex) {

        this.source = source;
        this.valueIndex = valueIndex;

        TextView titleView = view.findViewById(android.R.id.title);
        titleView.setText(this.source.getTitle());
        editText = view.findViewById(R.id.editor_field);
        descriptionView = view.findViewById(R.id.description);
        descriptionView.setText(this.source.getHint());
        if (valueIndex != -1)
            editText.setText(this.source.getValueAt(valueIndex));
        else
            editText.setText(this.source.getValue());

        // The watcher is attached after setText, so showing the stored value does not itself
        // trigger a commit.
        editText.addTextChangedListener(new NumberTextWatcher());
    }

    class NumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {

                String value = s.toString();
                // A lone minus sign cannot be parsed yet, so the stored value is cleared while the
                // field keeps showing "-" until digits follow.
                if( value.length() == 1 && value.equals("-") ) {
                    negativePending = true;
                    commitValue("");
                }
                else {
                    // Only text with a leading minus is parsed here. For "-12.5" the remainder
                    // "12.5" parses, and "-12.5" is committed with its sign. For "-ab" parsing
                    // throws and the catch below runs.
                    if( value.startsWith("-") ) {
                        negativePending = true;
                        value = value.replace("-", "");
                        // throws for a non-numeric remainder, which restores the previous value below
                        Double.parseDouble(value);
                    }
                    commitValue(s.toString());
                }

            } catch (Exception ex) {
                // Restoring the stored text re-enters this watcher with that text, which then
                // takes the normal path above. The cursor is placed after the restored text.
                if (!s.toString().equals("")) {
                    if( valueIndex != -1) {
                        editText.setText(source.getValueAt(valueIndex));
                    } else {
                        editText.setText(source.getValue());
                    }
                    moveCursorToEnd();
                }
                else {
                    // When the field is empty and the commit failed, a multi-valued setting has
                    // its single value cleared to null.
                    if( source instanceof MultiValueItem) {
                        MultiValueItem item = (MultiValueItem) source;
                        item.setSingleValue(null);
                    }
                }

            }
        }
    }
}
