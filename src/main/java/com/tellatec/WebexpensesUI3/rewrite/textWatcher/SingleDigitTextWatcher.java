/*
 * Keeps an EditText's text starting with a digit and reports each change to a callback. When the
 * first character is not one of 0 to 9, onTextChanged clears the whole field. The updating flag
 * makes the nested onTextChanged call caused by setText("") return at once. For example, "a5" is
 * cleared but "5a" is kept, because only the first character is checked. afterTextChanged is not
 * guarded by the flag, so the callback also runs for the clearing change.
 */
package com.tellatec.WebexpensesUI3.rewrite.textWatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SingleDigitTextWatcher implements TextWatcher {

    private EditText editText;
    private EditTextChangedCallback callback;
    private boolean updating;

    public SingleDigitTextWatcher(EditText editText, EditTextChangedCallback callback) {
        this.editText = editText;
        this.callback = callback;
        updating = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (updating) return;

        if (s.length() >= 1 && !"1234567890".contains(s.subSequence(0,1))) {
            updating = true;

            editText.setText("");

            updating = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        callback.execute(editText);
    }
}
