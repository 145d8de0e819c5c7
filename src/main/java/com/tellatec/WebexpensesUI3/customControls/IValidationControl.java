/*
 * Contract for controls that display a given error message or hide it.
 */
package com.tellatec.WebexpensesUI3.customControls;

public interface IValidationControl {
    void showError(String errorMessage);
    void hideError();
}
