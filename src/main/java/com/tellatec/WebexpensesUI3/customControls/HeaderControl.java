/*
 * Header row with a title text and a secondary id text, both inflated from control_header. Text
 * given through setText, setIdText or the XML attribute at index 1 goes through customiseText.
 * customiseText turns null into an empty string and runs CustomLabelService.applyLabels only on
 * strings that contain both braces. The id view is made visible only when the attribute at index 0
 * is true.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

public class HeaderControl extends RelativeLayout {

    private TextView label = null;
    private TextView idValue = null;

    public HeaderControl(Context context) {
        super(context);
        init(context, null);
    }

    public HeaderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeaderControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public HeaderControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflates into this view; every constructor calls it, so label and idValue are found before
     * any setter can run.
     */
    private void init(Context context, AttributeSet attrs) {
        View rootView = inflate(context, R.layout.control_header, this);

        idValue = rootView.findViewById(R.id.optional_id);
        label = rootView.findViewById(R.id.header_text);

        if (attrs != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeaderControl, 0, 0);

            if (styledAttributes.hasValue(1)) {
                setText(styledAttributes.getString(1));
            }

            if (styledAttributes.getBoolean(0, false)) {
                idValue.setVisibility(VISIBLE);
            }

            styledAttributes.recycle();
        }
    }

    public void setIdText(String text) {
        idValue.setText(customiseText(text));
    }

    public void setText(String value) {
        label.setText(customiseText(value));
    }

    protected String customiseText(String value) {
        if (value == null) {
            return "";
        }

        // Plain strings skip the service; a new CustomLabelService is created for each string that
        // contains both { and }.
        if (!value.isEmpty() && value.contains("{") && value.contains("}")) {
            CustomLabelService customLabelService = new CustomLabelService();
            return customLabelService.applyLabels(value);
        }

        return value;
    }
}
