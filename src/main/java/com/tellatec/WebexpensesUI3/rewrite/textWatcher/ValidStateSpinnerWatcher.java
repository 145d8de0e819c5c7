/*
 * Sends both a new spinner selection and the loss of any selection to onItemSelectionChanged.
 */
package com.tellatec.WebexpensesUI3.rewrite.textWatcher;

import android.view.View;
import android.widget.AdapterView;

public abstract class ValidStateSpinnerWatcher implements AdapterView.OnItemSelectedListener {

    private View view;

    public ValidStateSpinnerWatcher(View view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view passed is the one given to the constructor, not the row view of the selected
        // item.
        onItemSelectionChanged(this.view);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        onItemSelectionChanged(this.view);
    }

    public abstract void onItemSelectionChanged(View view);
}
