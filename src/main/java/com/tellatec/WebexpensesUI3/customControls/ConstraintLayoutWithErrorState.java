/*
 * Adds a custom error drawable state to a ConstraintLayout so state-list backgrounds and colours
 * can show an error look. The flag lives in currentErrorState. setErrorEnabled flips it and calls
 * refreshDrawableState, which makes Android rebuild the state array through onCreateDrawableState.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellatec.WebexpensesUI3.R;

public class ConstraintLayoutWithErrorState extends ConstraintLayout implements IErrorStateHandler {
    private static final int[] ERROR_STATE = {
            R.attr.state_error
    };

    private boolean currentErrorState = false;

    public ConstraintLayoutWithErrorState(@NonNull Context context) {
        super(context);
    }

    public ConstraintLayoutWithErrorState(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room to append state_error
        // into this array in place.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isErrorEnabled()) {
            mergeDrawableStates(drawableState, ERROR_STATE);
        }
        return drawableState;
    }

    @Override
    public boolean isErrorEnabled() {
        return this.currentErrorState;
    }


    @Override
    public void setErrorEnabled(boolean enabled) {
        // Only a real change triggers a refresh, so setting the same value twice does no work.
        if(this.currentErrorState != enabled) {
            this.currentErrorState = enabled;
            this.refreshDrawableState();
        }
    }
}
