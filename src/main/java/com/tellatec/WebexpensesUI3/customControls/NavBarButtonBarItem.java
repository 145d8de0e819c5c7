/*
 * Navigation bar tabs: home, claims, receipts and more, plus UNKNOWN.
 */
package com.tellatec.WebexpensesUI3.customControls;

public enum NavBarButtonBarItem {
    UNKNOWN,
    HOME,
    CLAIMS,
    RECEIPTS,
    MORE
}
