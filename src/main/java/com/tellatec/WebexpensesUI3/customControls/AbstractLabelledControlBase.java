/*
 * Base for controls with a plain TextView label; subclasses supply the layout, and init inflates
 * it, finds the label by id and applies the LabelControl attribute at index 0.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.R;

public abstract class AbstractLabelledControlBase extends AbstractRelativeBase {
    protected TextView label = null;
    protected View rootView = null;
    protected Context context = null;
    public AbstractLabelledControlBase(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public AbstractLabelledControlBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AbstractLabelledControlBase(Context context) {
        super(context);
    }
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        rootView = inflate(context, getLayoutId(), this);
        label = (TextView)rootView.findViewById(R.id.label);
        if(attrs!=null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabelControl, 0, 0);
            // Called even when the attribute is absent; getString then gives null, which
            // customiseText turns into an empty label.
            setLabelText(a.getString(0));
            a.recycle();
        }
    }
    protected abstract int getLayoutId();

    public void setLabelText(String labelText) {
        String text = customiseText(labelText);
        // The label is null when the layout has no view with that id, and the text is then
        // dropped.
        if(label != null) {
            label.setText(text);
        }
    }
}
