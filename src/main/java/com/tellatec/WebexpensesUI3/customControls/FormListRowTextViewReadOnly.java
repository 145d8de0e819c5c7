/*
 * Read-only labelled row that shows one value, formatted by a displayType bitmask read from XML.
 * setText passes every value through format, which checks the flags in a fixed order and applies
 * the first match. The matches trim text, turn an empty number into 0 or 0.00, or hand the value
 * to FormatUtil for date, date-time, time and boolean output. When no checked flag is set, the
 * string is shown unchanged.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.util.FormatUtil;

public class FormListRowTextViewReadOnly extends AbstractLabelledControlBase {

    private static final int DISPLAY_TYPE_NONE = 0;
    private static final int DISPLAY_TYPE_TEXT = 1;
    private static final int DISPLAY_TYPE_NUMBER = 2;
    private static final int DISPLAY_TYPE_DECIMAL = 4;
    private static final int DISPLAY_TYPE_DATE = 16;
    private static final int DISPLAY_TYPE_DATETIME = 8;
    private static final int DISPLAY_TYPE_TIME = 32;
    private static final int DISPLAY_TYPE_BOOL = 64;

    private TextView textViewValue = null;
    /**
     * Bit set of DISPLAY_TYPE flags; it stays 0 unless the XML attribute is present, and 0 matches
     * none of the flags that format checks.
     */
    private int displayType = 0;

    public FormListRowTextViewReadOnly(Context _context) {
        super(_context);
        init(_context, null);
    }

    public FormListRowTextViewReadOnly(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormListRowTextViewReadOnly(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        textViewValue = rootView.findViewById(R.id.text_value);

        if (attrs != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FormControlTextViewReadonly, 0, 0);

            if (styledAttributes.hasValue(0)) {
                displayType = styledAttributes.getInt(0, DISPLAY_TYPE_TEXT);
            }

            // Initial text from XML is set directly and does not go through format.
            if (styledAttributes.hasValue(2)) {
                textViewValue.setText(styledAttributes.getText(2));
            }

            // When attribute 1 is true, the row gets small vertical padding and a full-width,
            // wrap-content layout.
            if (styledAttributes.hasValue(1) &&
                styledAttributes.getBoolean(1, false)) {

                int padding = getResources().getDimensionPixelOffset(R.dimen.padding_smaller);
                this.setPadding(0, padding, 0, padding);
                rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            styledAttributes.recycle();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_text_view_read_only;
    }

    public void setText(String value) {
        textViewValue.setText(format(value));
    }

    /**
     * Null becomes an empty string. The earliest matching check wins: displayType 6, which is
     * NUMBER plus DECIMAL, formats an empty value as 0, never as 0.00.
     */
    private String format(String s) {
        if (s == null)
            s = "";

        if (containsFlag(displayType, DISPLAY_TYPE_TEXT))
            return s.trim();
        if (containsFlag(displayType, DISPLAY_TYPE_NUMBER))
            return (s.isEmpty() ? "0" : s);
        if (containsFlag(displayType, DISPLAY_TYPE_DECIMAL))
            return (s.isEmpty() ? "0.00" : s);
        if (containsFlag(displayType, DISPLAY_TYPE_DATE))
            return FormatUtil.asDate(s);
        if (containsFlag(displayType, DISPLAY_TYPE_DATETIME))
            return FormatUtil.asDateTime(s);
        if (containsFlag(displayType, DISPLAY_TYPE_TIME))
            return FormatUtil.asTime(s);
        if (containsFlag(displayType, DISPLAY_TYPE_BOOL))
            return FormatUtil.asBoolean(s);
        return s;
    }

    /**
     * True when every bit of flag is already in flagSet; for flag 4 and flagSet 6, 6|4 is 6, so
     * the result is true.
     */
    private boolean containsFlag(int flagSet, int flag) {
        return (flagSet | flag) == flagSet;
    }
}
