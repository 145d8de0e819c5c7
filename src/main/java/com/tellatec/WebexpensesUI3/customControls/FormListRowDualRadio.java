/*
 * Provides a form row with two radio buttons inflated from a layout, exposed as separate first and
 * second buttons. XML attributes can set both labels and which button starts checked. Labels that
 * contain placeholder braces are passed through CustomLabelService. Enabled state is copied to
 * both buttons and tracked in a field, which isEnabled reports instead of the layout's own flag.
 * The validation interface is implemented, but its error methods do nothing.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

public class FormListRowDualRadio extends RelativeLayout implements IValidationControl {

    private RadioButton button1;
    private RadioButton button2;
    /**
     * This backs isEnabled, because setEnabled below never calls super and so leaves the layout's
     * own enabled flag unchanged.
     */
    private boolean enabled = true;

    public FormListRowDualRadio(Context context) {
        super(context);
        init(context, null);
    }

    public FormListRowDualRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormListRowDualRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FormListRowDualRadio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        // Because inflate attaches the layout to this view, the lookups below search this
        // control's own children.
        View view = inflate(context, R.layout.control_form_list_row_dual_radio, this);

        this.button1 = view.findViewById(R.id.radio1);
        this.button2 = view.findViewById(R.id.radio2);

        if (attrs != null) {

            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DualRadio, 0, 0);

            // first label
            if  (attributes.hasValue(1)) {
                setLabel1(attributes.getString(1));
            }

            // second label
            if  (attributes.hasValue(2)) {
                setLabel2(attributes.getString(2));
            }

            // which radio starts checked
            if  (attributes.hasValue(0)) {

                // A value of 1 checks the first button and 2 checks the second. Any other value
                // leaves both buttons as the layout defined them.
                int checkedRadio = attributes.getInt(0, 0);

                if  (checkedRadio == 1) {
                    setRadio1Checked(true);
                } else if (checkedRadio == 2) {
                    setRadio2Checked(true);
                }
            }

            attributes.recycle();
        }
    }

    /**
     * Null becomes "", and empty text is returned unchanged. Only a label containing both "{" and
     * "}" goes through applyLabels, so "Yes" is returned as is.
     */
    private String customiseText(String label) {
        if (label == null) {
            return "";
        } else if (!label.isEmpty()) {
            if (label.contains("{") && label.contains("}")) {
                label = new CustomLabelService().applyLabels(label);
            }
        }

        return label;
    }

    public void setLabel1(String label) {
        label = customiseText(label);
        button1.setText(label);
        // The text appearance is reapplied on every label change, so each label is styled as
        // ListPrimaryLabel.
        button1.setTextAppearance(R.style.ListPrimaryLabel);
    }

    public void setLabel2(String label) {
        label = customiseText(label);
        button2.setText(label);
        button2.setTextAppearance(R.style.ListPrimaryLabel);
    }

    public String getLabel1() {
        // Returns null only if the button reports no text; after setLabel1 it is at least "".
        return button1.getText() == null ? null : button1.getText().toString();
    }

    public String getLabel2() {
        return button2.getText() == null ? null : button2.getText().toString();
    }

    public void setRadio1Checked(boolean checked) {
        button1.setChecked(checked);
    }

    public void setRadio2Checked(boolean checked) {
        button2.setChecked(checked);
    }

    public boolean isRadio1Checked() {
        return button1.isChecked();
    }

    public boolean isRadio2Checked() {
        return button2.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        button1.setEnabled(enabled);
        button2.setEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each button takes its own listener. Nothing here unchecks one button when the other is
     * checked; any such link must come from the layout or the listeners.
     */
    public void setRadio1OnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        button1.setOnCheckedChangeListener(listener);
    }

    public void setRadio2OnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        button2.setOnCheckedChangeListener(listener);
    }

    public void setRadio1OnClickListener(OnClickListener listener) {
        button1.setOnClickListener(listener);
    }

    public void setRadio2OnClickListener(OnClickListener listener) {
        button2.setOnClickListener(listener);
    }

    public void setRadio1Clickable(boolean clickable) {
        button1.setClickable(clickable);
    }

    public void setRadio2Clickable(boolean clickable) {
        button2.setClickable(clickable);
    }

    public RadioButton getRadio1() {
        return button1;
    }

    public RadioButton getRadio2() {
        return button2;
    }

    @Override
    public void showError(String message) {
        // a radio is never shown in an error state
    }

    @Override
    public void hideError() {
        // a radio is never shown in an error state
    }
}
