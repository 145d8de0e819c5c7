/*
 * A row holding a single button whose text, background and tint come from XML attributes. init
 * inflates the button layout itself without calling super.init, then label text and click
 * listeners are forwarded to the inner button rather than the row.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;

public class FormListRowButton extends AbstractLabelledControlBase {

    private Button theButton = null;

    public FormListRowButton(Context context) {
        super(context);

        init(context, null);
    }

    public FormListRowButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public FormListRowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs){

        this.context = context;

        // rootView and context are assigned here directly because super.init is not called.
        rootView = inflate(context, getLayoutId(), this);

        theButton = rootView.findViewById(R.id.the_button);

        if ( attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.FormListRowButton,
                    0,0);

            // In the FormListRowButton styleable, index 2 is the label, 1 is a flag that paints
            // the row with the theme backgroundColour, and 0 is a button tint that defaults to
            // rowButtonTextColor.
            setLabelText(a.getString(2));

            if(a.hasValue(1)) {
                if (a.getBoolean(1, false)) {
                    rootView.findViewById(R.id.root_layout).setBackgroundColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.backgroundColour, context));
                }
            }

            if(a.hasValue(0)) {
                theButton.setBackgroundTintList(ColorStateList.valueOf(a.getColor(0, ThemeColorUtil.getThemedColorIntFromAttr(R.attr.rowButtonTextColor, context))));
            }

            a.recycle();
        }
    }

    @Override
    public void setLabelText(String labelText){
        // Does nothing until init has found the button.
        if(theButton != null) {
            String val = customiseText(labelText);
            theButton.setText(val);
        }
    }


    @Override
    public void setOnClickListener(OnClickListener o) {

        // Taps on the button itself go to this listener; the row container gets no listener.
        theButton.setOnClickListener(o);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.control_form_list_row_button;
    }
}
