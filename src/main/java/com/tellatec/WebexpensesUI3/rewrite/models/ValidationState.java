/*
 * Plain mutable holder with no logic that ties one control to one validator and keeps the outcome
 * set on it. Every field starts at its default (null, false or 0) until a setter is called.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.customControls.IValidationControl;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IValidator;

/*
 * One validator registered on a form control, with its last result, its error message and the
 * order in which it was registered.
 */
public class ValidationState {
    private IValidationControl view;
    private IValidator validator;
    /**
     * Defaults to false, so a new state counts as failing until setValid(true) is called.
     */
    private boolean valid;
    private String errorMessage;
    /**
     * Defaults to 0, so states that are never given an order tie with each other when sorted by
     * it.
     */
    private int screenOrder;

    public IValidationControl getView() {
        return view;
    }

    public void setView(IValidationControl view) {
        this.view = view;
    }

    public IValidator getValidator() {
        return validator;
    }

    public void setValidator(IValidator validator) {
        this.validator = validator;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getScreenOrder() {
        return screenOrder;
    }

    public void setScreenOrder(int screenOrder) {
        this.screenOrder = screenOrder;
    }
}
