/*
 * A text entry row that keeps FormListRowEditText's behaviour but uses a layout whose field offers
 * suggestions, supplied through setAdapter.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.tellatec.WebexpensesUI3.R;

public class FormListRowAutoComplete extends FormListRowEditText {

    public FormListRowAutoComplete(Context context) {
        super(context);
    }

    public FormListRowAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormListRowAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    /**
     * The bound on T matches what AutoCompleteTextView.setAdapter accepts. The cast relies on the
     * auto-complete layout's edit view being an AutoCompleteTextView and throws ClassCastException
     * otherwise.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter){
        ((AutoCompleteTextView)theEditText).setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_auto_complete;
    }
}
