/*
 * Provides a single text-entry form row on the floating-label base. XML attributes set its initial
 * text, length limit, line mode, enabled state, hint, allowed characters, input type and hint
 * hiding. The row keeps its own click and focus listeners and runs caller-supplied ones through
 * them. This ensures focus moves to the field and handleEmptyPadding runs on every focus change.
 * handleEmptyPadding switches padding between empty and filled states. For multi-line rows it also
 * switches the row between a fixed height and wrap content.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellatec.WebexpensesUI3.R;

public class FormListRowEditText extends AbstractFloatingLabelControllerBase  {

    /**
     * Null means no length limit, and setMaxLength then does nothing.
     */
    private Integer maxLength = null;
    /**
     * Records whether the label's bottom padding is applied, so padding is changed only on a
     * switch between states.
     */
    private boolean isEmptyPaddingVisible = false;
    /**
     * Set only when the max-lines attribute is above 1; isWrapContentConfigured records whether
     * the wrap-content layout is currently applied.
     */
    private boolean isWrapContent = false;
    private boolean isWrapContentConfigured = false;
    /**
     * Zero means not yet loaded; getSmallPadding fills it on first use.
     */
    private int smallPadding;
    /**
     * Holds the hint while it is hidden during focus, so it can be restored on blur.
     */
    private String hintHolder;
    private View.OnClickListener externalClickListener = null;
    /**
     * Looked up only for multi-line rows; it stays null otherwise.
     */
    ConstraintLayout mainRow = null;

    public FormListRowEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FormListRowEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormListRowEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_edit_text;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {

        showCrossToClear = true;

        super.init(context, attrs);

        // Runs the caller's listener first, then focuses the field if it is not focused yet. A
        // numeric field holding "1250" gets its cursor at position 4, the end.
        View.OnClickListener internalClickListener = view -> {

            if (externalClickListener != null) {
                externalClickListener.onClick(view);
            }

            if (!theEditText.hasFocus()) {

                theEditText.requestFocus();

                // numeric fields get the cursor moved to the end of the text
                if ((theEditText.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                        && theEditText.getText() != null && theEditText.getText().length() > 0) {
                    theEditText.setSelection(theEditText.getText().length());
                }
            }
        };

        // super is used because this class's setOnClickListener only stores its argument as the
        // external listener. Storing the internal listener there would make it call itself without
        // end.
        super.setOnClickListener(internalClickListener);
        floatingLabel.setOnClickListener(internalClickListener);

        if (attrs != null) {

            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FormControlTextView, 0, 0);

            // initial value
            if (attributes.hasValue(9)) {
                theEditText.setText(attributes.getText(9));
            }

            // max length
            if (attributes.hasValue(7)) {
                this.maxLength = attributes.getInteger(7, 0);
                setMaxLength();
            }

            // single line
            theEditText.setSingleLine(attributes.getBoolean(8, true));

            // max lines
            if (attributes.hasValue(6)) {

                int maxLines = attributes.getInt(6, 1);
                theEditText.setSingleLine(false);

                // Only more than one line enables wrap-content mode, and the row is then looked up
                // so its height can be switched.
                if (maxLines > 1) {
                    isWrapContent = true;
                    this.mainRow = rootView.findViewById(R.id.main_row);
                }
            }

            // enabled
            if (attributes.hasValue(3)) {
                setEnabled(attributes.getBoolean(3, true));
            }

            // placeholder
            if (attributes.hasValue(4)) {
                theEditText.setHint(attributes.getString(4));
            }

            // allowed characters
            if (attributes.hasValue(2)) {
                String allowedChars = attributes.getString(2);
                if (allowedChars != null) {
                    theEditText.setKeyListener(DigitsKeyListener.getInstance(allowedChars));
                }
            }

            // input type
            if (attributes.hasValue(5)) {
                int inputType = attributes.getInt(5, InputType.TYPE_CLASS_TEXT);
                // setInputType replaces the key listener, so the allowed characters are applied
                // again afterwards. setRawInputType then sets the keyboard type without replacing
                // that listener.
                theEditText.setInputType(inputType);
                String allowedChars = attributes.getString(2);
                if (allowedChars != null) {
                    theEditText.setKeyListener(DigitsKeyListener.getInstance(allowedChars));
                    theEditText.setRawInputType(inputType);
                }
            }

            // hide the placeholder while focused
            if (attributes.hasValue(1) && attributes.getBoolean(1, false)) {

                // Hides a non-empty hint while focused and restores it on blur; either way,
                // padding is then recomputed for the new focus state.
                theEditText.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus && theEditText.getHint() != null && !theEditText.getHint().equals("")) {
                        hintHolder = theEditText.getHint().toString();
                        theEditText.setHint("");
                    } else if (!hasFocus && hintHolder != null) {
                        theEditText.setHint(hintHolder);
                    }

                    handleEmptyPadding(hasFocus);
                });

            } else {

                theEditText.setOnFocusChangeListener((v, hasFocus) -> handleEmptyPadding(hasFocus));
            }

            // releases the typed array so that it can be reused
            attributes.recycle();
        }

        // we have to do this last to catch anything done in setup
        handleEmptyPadding(null);
    }

    /**
     * Returns early if any LengthFilter is already present, whatever its length. Otherwise it
     * appends one and keeps existing filters, turning [A] into [A, LengthFilter].
     */
    public void setMaxLength() {

        if (maxLength == null) {
            return;
        }

        InputFilter[] currentFilters = theEditText.getFilters();

        if (currentFilters != null) {

            for (InputFilter filter: currentFilters) {

                if (filter instanceof InputFilter.LengthFilter){
                    return;
                }
            }

            InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];

            System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);
            newFilters[currentFilters.length] = new InputFilter.LengthFilter(maxLength);

            theEditText.setFilters(newFilters);

        } else {

            theEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Only the inner field's focusability changes; the row itself is left as it was.
        theEditText.setFocusable(focusable);
    }

    @Override
    public void setText(String value) {
        super.setText(value);
        handleEmptyPadding(null);
    }

    public EditText getTextControl() {
        return theEditText;
    }

    public int getSelectionStart() {
        return theEditText.getSelectionStart();
    }

    public void setFilters(InputFilter[] filters) {
        // setFilters replaces every filter, so setMaxLength adds the length limit back unless the
        // new array already holds a LengthFilter.
        theEditText.setFilters(filters);
        setMaxLength();
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        theEditText.addTextChangedListener(textWatcher);
    }

    public int length() {
        return theEditText.length();
    }

    public boolean requestTextFocus() {
        return theEditText.requestFocus();
    }

    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (theEditText != null) {
            theEditText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    private int getSmallPadding() {

        if (smallPadding == 0) {
            smallPadding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
        }

        return smallPadding;
    }

    private void handleEmptyPadding(Boolean hasFocus) {

        // The empty state applies when the text is empty and either no focus was passed, the
        // passed focus is false, or the field is not actually focused. An empty field that has
        // focus takes the else branch and loses its bottom padding.
        if (getText().isEmpty() && (hasFocus == null || !hasFocus || !theEditText.hasFocus())) {

            // Runs only after the multi-line layout was applied: it reverts to small side padding
            // and the fixed row height.
            if (isWrapContent && isWrapContentConfigured) {

                // reset padding to small
                setPadding(getSmallPadding(), 0, getSmallPadding(), 0);
                floatingLabel.setPadding(0,0,0, 0);

                // reset height to fixed
                mainRow.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.list_view_row_height)));

                this.isWrapContentConfigured = false;
            }

            if (!isEmptyPaddingVisible) {
                floatingLabel.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.padding_small));
                this.isEmptyPaddingVisible = true;
            }

        } else if (isEmptyPaddingVisible || (isWrapContent && !isWrapContentConfigured)) {

            if (!isWrapContent) {
                floatingLabel.setPadding(0, 0, 0, 0);
            } else if (!isWrapContentConfigured) {
                setPadding(getSmallPadding(), getSmallPadding(), getSmallPadding(), 0);
                floatingLabel.setPadding(0,0,0, getSmallPadding());

                if (mainRow != null) {
                    // reset height to let it wrap content
                    mainRow.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                }

                this.isWrapContentConfigured = true;
            }

            this.isEmptyPaddingVisible = false;
        }
    }

    private View.OnFocusChangeListener externalFocusChangeListener = null;

    /**
     * The caller's focus listener runs first, then padding is recomputed, so the caller sees the
     * state from before the padding change.
     */
    private View.OnFocusChangeListener externalFocusChangeListenerWrapper = (v, hasFocus) -> {
        if (externalFocusChangeListener != null) {
            externalFocusChangeListener.onFocusChange(v, hasFocus);
        }

        handleEmptyPadding(hasFocus);
    };

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        this.externalFocusChangeListener = l;
        // Installing the wrapper replaces the focus listener set in init, including the
        // hint-hiding one. After this call, only the caller's listener and the padding update run
        // on focus changes.
        theEditText.setOnFocusChangeListener(externalFocusChangeListenerWrapper);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // This only stores the listener. The internal click listener set in init calls it on taps
        // on the row or its floating label.
        this.externalClickListener = l;
    }
}
