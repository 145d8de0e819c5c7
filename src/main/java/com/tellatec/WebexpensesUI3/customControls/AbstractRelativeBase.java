/*
 * ConstraintLayout base that notifies registered listeners only when visibility really changes,
 * gives empty error display for subclasses to override, and applies custom label placeholders to
 * text.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IVisibilityListenable;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnVisibilityChangeListener;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRelativeBase extends ConstraintLayout
        implements IVisibilityListenable, IValidationControl {
    private List<OnVisibilityChangeListener> visibilityChangeListener;

    public AbstractRelativeBase(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public AbstractRelativeBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AbstractRelativeBase(Context context) {
        super(context);
    }
    @Override
    public void setVisibility(int visibility) {
        // Compared before the change is applied, so setting the same visibility again notifies no
        // one.
        boolean calllistener = super.getVisibility()!=visibility;
        super.setVisibility(visibility);
        if(calllistener && visibilityChangeListener != null) {
            for(OnVisibilityChangeListener listener: visibilityChangeListener) {
                listener.OnVisibilityChange(this);
            }
        }
    }

    @Override
    public void addVisibilityChangedListener(OnVisibilityChangeListener listener) {
        // Created on first use; the same listener added twice is notified twice.
        if(visibilityChangeListener==null){
            visibilityChangeListener = new ArrayList<>();
        }
        visibilityChangeListener.add(listener);
    }

    @Override
    public void showError(String errorText) {

    }

    @Override
    public void hideError() {

    }

    /**
     * Null becomes an empty string, and CustomLabelService runs only when both braces appear, for
     * example "{x} total"; other text is returned unchanged.
     */
    protected String customiseText(String text) {
        if(text == null){
            return "";
        }
        if(!text.isEmpty()
                && text.contains("{") && text.contains("}")) {
            CustomLabelService customLabelService = new CustomLabelService();
            text = customLabelService.applyLabels(text);
        }
        return text;
    }
}
