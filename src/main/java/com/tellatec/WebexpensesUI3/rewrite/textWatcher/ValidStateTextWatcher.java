package com.tellatec.WebexpensesUI3.rewrite.textWatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Simple implementation of TextWatcher
 * onTextChanged(View) is called after every change of the watched text.
 * This means that text convertible numerical values need to be validated by the implementation.
 * */
public abstract class ValidStateTextWatcher implements TextWatcher {

    private View view;

    public ValidStateTextWatcher(View view) {
        this.view = view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the finished text is reported, so implementations see each change once.
        onTextChanged(view);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Receives the constructor's view, not the edited text.
     */
    public abstract void onTextChanged(View view);
}
