/*
 * Contract for turning a control's error state on or off and querying it.
 */
package com.tellatec.WebexpensesUI3.customControls;

public interface IErrorStateHandler {
    void setErrorEnabled(boolean isEnabled);
    boolean isErrorEnabled();
}
