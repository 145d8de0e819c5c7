/*
 * A labelled row with a checkbox: the base init builds the row, then this class finds the checkbox
 * and reads enabled and focusable flags from the FormControl styleable. setEnabled, setFocusable
 * and both listener setters act on the checkbox instead of the row, so the row keeps its default
 * state and gets no listeners.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tellatec.WebexpensesUI3.R;

public class FormListRowCheckbox extends AbstractLabelledControlBase {

    private CheckBox theCheckbox = null;


    public FormListRowCheckbox(Context context) {
        super(context);
        init(context, null);
    }

    public FormListRowCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormListRowCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs){
        super.init(context, attrs);

        theCheckbox = rootView.findViewById(R.id.checkbox);

        if ( attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.FormControl,
                    0,0);

            // FormControl index 0 is the enabled flag and index 1 the focusable flag; each is
            // applied only when set in XML.
            if(a.hasValue(0)){
                setEnabled(a.getBoolean(0, true));
            }

            if(a.hasValue(1)){
                setFocusable(a.getBoolean(1, true));
            }

            a.recycle();
        }
    }

    public void setChecked(boolean check){
        // setChecked does nothing, and isChecked reports false, while the checkbox has not been
        // found.
        if(this.theCheckbox != null){
            theCheckbox.setChecked(check);
        }
    }

    public boolean isChecked(){
        return this.theCheckbox != null && theCheckbox.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled){

        // Unlike the checked accessors, this and the other forwarders have no null check, so init
        // must have found the checkbox first.
        theCheckbox.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
        theCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void setOnClickListener(OnClickListener o) {

        theCheckbox.setOnClickListener(o);
    }

    @Override
    public void setFocusable(boolean focusable){
        this.theCheckbox.setFocusable(focusable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_checkbox;
    }
}
