package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Limits digits after the decimal point by replacing the EditText's filters with a length cap.
 * Example with 2 places: typing "12." sets count to 1, "12.3" makes it 2, and "12.34" caps the
 * length at 5.
 */
public class DecimalFilter implements TextWatcher {

    EditText editText;
    Activity activity;
    int decimalPlaces = 2;
    int count = -1; // '-1' No count/No decimal point detected
    boolean useMaxWholeNumberLength = false;
    /**
     * Stays 0 for the two-argument constructor, where useMaxWholeNumberLength is false and the cap
     * falls back to 100.
     */
    final int maxWholeNumberLength;

    public DecimalFilter(EditText editText, Activity activity) {
        this.editText = editText;
        this.activity = activity;
        this.maxWholeNumberLength = 0;
        setKeyListener();
    }

    public DecimalFilter(EditText editText, Activity activity, int decimalPlaces, int maxWholeNumberLength) {
        this.editText = editText;
        this.activity = activity;
        this.decimalPlaces = decimalPlaces;
        useMaxWholeNumberLength = true;
        this.maxWholeNumberLength = maxWholeNumberLength;
        setKeyListener();
    }

    private void setKeyListener() {
        // The delete key lowers count and lifts the lock. The new cap is the whole number length
        // plus the point and the decimals, and setFilters replaces any other filters on the field.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                count--;
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(useMaxWholeNumberLength ? maxWholeNumberLength + 1 + decimalPlaces : 100);
                editText.setFilters(FilterArray);
            }

            // Returning false lets the EditText still handle the key.
            return false;
        });
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String str = editText.getText().toString();
        if(str.length() > 0)  {
            int dot = str.indexOf('.');
            count = dot < 0 ? -1 : str.length() - dot - 1;
            if(str.charAt(str.length()-1)=='.') {
                count = 0;
            }

            if(count>=0) {
                // Locks only once the text already holds the allowed number of decimals, and only
                // while the user types: text set by code must not cap the next value set by code.
                if(count==decimalPlaces && editText.hasFocus()){
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(editable.length());
                    editText.setFilters(FilterArray);
                }
                count++;
            }
        }
    }
    /**
     * Not used; required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
