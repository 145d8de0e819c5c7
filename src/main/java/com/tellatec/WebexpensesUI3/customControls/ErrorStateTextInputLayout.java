/*
 * Adds the state_error drawable state to a Material TextInputLayout whenever its error display is
 * enabled, so backgrounds and tints can react to it. The state array is rebuilt only when
 * setErrorEnabled changes the value.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.tellatec.WebexpensesUI3.R;

public class ErrorStateTextInputLayout extends TextInputLayout {

    private static final int[] ERROR_STATE = {
            R.attr.state_error
    };


    public ErrorStateTextInputLayout(@NonNull Context context) {
        super(context);
    }

    public ErrorStateTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorStateTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so state_error can be merged into the array the superclass
        // returns.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isErrorEnabled()) {
            mergeDrawableStates(drawableState, ERROR_STATE);
        }
        return drawableState;
    }

    @Override
    public void setErrorEnabled(boolean enabled) {

        // Read before calling super, because super.setErrorEnabled changes what isErrorEnabled
        // reports; reading it afterwards would hide the change.
        boolean before = this.isErrorEnabled();

        super.setErrorEnabled(enabled);

        if(before != enabled) {

            refreshDrawableState();
        }
    }
}
