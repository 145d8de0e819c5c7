/*
 * Callback that receives the EditText whose text has just changed.
 */
package com.tellatec.WebexpensesUI3.rewrite.textWatcher;

import android.widget.EditText;

public interface EditTextChangedCallback {
    public void execute(EditText editText);
}
