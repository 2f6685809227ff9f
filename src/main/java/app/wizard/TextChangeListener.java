/*
 * After each edit, parses the field's text as an IR code, takes its unified form and writes and
 * commits that string to the fragment's setting. Text that fails to parse leaves the setting as it
 * was.
 */
package app.wizard;

import android.text.Editable;

import ir.IrCode;

class TextChangeListener extends TextPageFragment.SimpleTextWatcher {
    private final TextPageFragment fragment;

    TextChangeListener(TextPageFragment fragment) {
        // SimpleTextWatcher is an inner class of TextPageFragment, so it needs an enclosing
        // instance supplied this way.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any exception from parsing, conversion or commit is swallowed, so partial or invalid
        // input while typing only skips the update.
        try {
            IrCode code = IrCode.parse(s.toString(), null);
            code = code.get("unified");
            String hex = code.toString();
            fragment.page.setValue(hex);
            fragment.page.commit();
        } catch (Exception ex) {
        }
    }
}
