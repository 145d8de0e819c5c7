/*
 * Base for text-input controls with a floating label, whose subclasses supply a layout and must
 * call init to inflate it and find the EditText and TextInputLayout by id. When showCrossToClear
 * is true before init, a text watcher and touch listener add a tap-to-clear cross, and crossShown
 * records whether it is currently drawn. handleClearButtonVisibility keeps the cross in step with
 * text, enabled and readonly state, and setText, setEnabled, setReadonly and hideError all call
 * it. showError and hideError switch the TextInputLayout error, an optional error-state first
 * child, and a custom drawable state.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

public abstract class AbstractFloatingLabelControllerBase extends AbstractRelativeBase implements
        IValidationControl{

    /**
     * Merged into the drawable state while isErrorEnabled is true, so the selectors in use can
     * style the error look.
     */
    private static final int[] ERROR_STATE = {R.attr.state_error};

    protected Context context = null;
    protected View rootView = null;
    protected EditText theEditText = null;
    private String label = null;
    protected TextInputLayout floatingLabel;
    protected boolean isEnabled = true;
    private boolean readonly = false;
    protected boolean showCrossToClear = false;
    private boolean crossShown = false;
    /**
     * Index of the right drawable in the left, top, right, bottom array returned by
     * getCompoundDrawables.
     */
    final int DRAWABLE_RIGHT = 2;
    private Drawable cross = null;
    private boolean isErrorEnabled = false;
    /**
     * Set only when the first child of the inflated layout implements IErrorStateHandler;
     * otherwise error display touches just the TextInputLayout.
     */
    private IErrorStateHandler errorStateRootView =  null;

    public AbstractFloatingLabelControllerBase(Context context) {
        super(context);
    }

    public AbstractFloatingLabelControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingLabelControllerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract int getLayoutId();
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        rootView = inflate(context, getLayoutId(), this);
        if(rootView!=null && ((ViewGroup)rootView).getChildCount()>0
                && ((ViewGroup)rootView).getChildAt(0) instanceof IErrorStateHandler){
            errorStateRootView = (IErrorStateHandler)((ViewGroup)rootView).getChildAt(0);
        }
        theEditText = (EditText)rootView.findViewById(R.id.text_value);
        floatingLabel = (TextInputLayout)rootView.findViewById(R.id.floating_label);
        if(attrs!=null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabelControl, 0, 0);
            // Index 0 of the LabelControl styleable holds the label; without it the hint stays as
            // in the layout.
            if(a.hasValue(0)) {
                setLabelText(a.getString(0));
            }
            a.recycle();
        }

        // Must be set by the subclass before init; setting it afterwards adds no listener or
        // cross.
        if(showCrossToClear) {
            theEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handleClearButtonVisibility();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            theEditText.setOnTouchListener((View v, MotionEvent event) -> {
                if (isEnabled && !readonly && crossShown
                        && getText()!=null && !getText().isEmpty()
                    && theEditText.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    // A touch counts as on the cross when its x is within the drawable's width
                    // from the right edge; for a width of 400 and a drawable 48 wide, that is x at
                    // 352 or more. Touches there are consumed, and the text is cleared on
                    // ACTION_UP.
                    if (event.getX() >= (theEditText.getWidth() - theEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            setText(null);
                            //If we clear the text we also need to remove/hide the keyboard.
                            clearFocus();
                        }
                        return true;
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Other touches are reported as clicks on ACTION_UP and return false, so the
                    // EditText still handles them normally.
                    performClick();
                }
                return false;
            });
            handleClearButtonVisibility();
        }

    }

    public String getLabelText() {
        return label;
    }
    public void setLabelText(String labelText) {
        // customiseText turns null into an empty string, so the hint is never null.
        String customised = customiseText(labelText);
        label = customised;
        theEditText.setHint(customised);
        floatingLabel.setHint(customised);
    }

    public String getText() {
        return theEditText.getText()==null? null:theEditText.getText().toString();
    }

    public void setText(String text) {
        theEditText.setText(text);
        handleClearButtonVisibility();
    }

    @Override
    public void setEnabled(boolean enabled) {
        theEditText.setEnabled(enabled);
        this.isEnabled = enabled;
        handleClearButtonVisibility();
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        handleClearButtonVisibility();
        theEditText.setFocusableInTouchMode(!readonly);
        theEditText.setFocusable(!readonly);
    }
    private void handleClearButtonVisibility() {
        if(showCrossToClear) {
            if ((!this.getText().trim().isEmpty() && this.isEnabled && !this.readonly)) {
                // Drawables change only on a transition, so the repeated calls from onTextChanged
                // do not reset them each keystroke.
                if(!this.crossShown) {
                    if(this.cross==null) {
                        this.cross = ContextCompat.getDrawable(context,
                                R.drawable.close_edit);
                    }
                    theEditText.setCompoundDrawablePadding(5);
                    theEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.cross,  null);
                    this.crossShown = true;
                }
            } else {
                if(this.crossShown) {
                    theEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    this.crossShown = false;
                }
            }
        }
    }

    public void setOnEditTextTouchListener(View.OnTouchListener l) {
        if(theEditText != null) {
            // Replaces the clear-cross touch listener set in init, so the cross no longer clears
            // the text on tap.
            theEditText.setOnTouchListener(l);
        }
    }

    public final int getEditTextRight() {
        if(null != theEditText && theEditText.getVisibility() == View.VISIBLE) {
            return theEditText.getRight();
        }
        return 0;
    }

    public int getEditTextTotalPaddingRight() {
        if(theEditText != null && theEditText.getVisibility() == View.VISIBLE) {
            return theEditText.getTotalPaddingRight();
        }
        return 0;
    }

    public Drawable[] getEditTextCompoundDrawables() {
        if(theEditText != null) {
            return theEditText.getCompoundDrawables();
        }
        return null;
    }

    @Override
    public boolean isEnabled(){
        return this.isEnabled;
    }

    @Override
    public void clearFocus() {
        // Hides the soft keyboard only when the EditText itself holds focus; otherwise focus is
        // cleared on the layout.
        if(theEditText.hasFocusable()
                && theEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(theEditText.getWindowToken(), 0);
            theEditText.clearFocus();
        } else if(hasFocusable()
                && hasFocus()) {
            super.clearFocus();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the error state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isErrorEnabled) {
            mergeDrawableStates(drawableState, ERROR_STATE);
        }
        return drawableState;
    }

    @Override
    public void showError(final String errorText) {

        floatingLabel.setErrorEnabled(true);
        floatingLabel.setErrorIconDrawable(R.drawable.exclamation);
        floatingLabel.setErrorIconOnClickListener(view -> ToastUtil.showToast(context, errorText, Toast.LENGTH_LONG));
        if(this.errorStateRootView != null){
            // The first child must be a ConstraintLayoutWithErrorState, else this cast throws; its
            // top padding becomes padding_tiny.
            ConstraintLayoutWithErrorState cLayout = (ConstraintLayoutWithErrorState)this.errorStateRootView;
            int paddingInPx = getResources().getDimensionPixelSize(R.dimen.padding_tiny);
            cLayout.setPadding(cLayout.getPaddingLeft(),
                    paddingInPx,
                    cLayout.getPaddingRight(),
                    cLayout.getPaddingBottom());
            ((IErrorStateHandler)((ViewGroup)rootView).getChildAt(0)).setErrorEnabled(true);
        }
        if(!isErrorEnabled) {
            isErrorEnabled = true;
            refreshDrawableState();
        }
    }

    @Override
    public void hideError() {
        floatingLabel.setErrorEnabled(false);
        floatingLabel.setError(null);
        floatingLabel.setErrorIconDrawable(null);
        if(this.errorStateRootView != null){
            ((IErrorStateHandler)((ViewGroup)rootView).getChildAt(0)).setErrorEnabled(false);
        }
        if(isErrorEnabled) {
            isErrorEnabled = false;
            refreshDrawableState();
        }
        // Resetting crossShown forces handleClearButtonVisibility to redraw the cross when
        // conditions hold, restoring it after the error icon is removed.
        crossShown = false;
        handleClearButtonVisibility();
    }
}
