/*
 * Decides whether a given IValidationControl currently holds a valid value.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import com.tellatec.WebexpensesUI3.customControls.IValidationControl;

public interface IValidator {
    boolean isValid(IValidationControl control);
}
