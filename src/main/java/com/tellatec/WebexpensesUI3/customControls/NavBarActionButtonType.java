/*
 * Two kinds of navigation bar action button: add and confirm.
 */
package com.tellatec.WebexpensesUI3.customControls;

public enum NavBarActionButtonType {
    ADD,
    CONFIRM
}
