/*
 * Listener with separate calls for becoming invalid and becoming valid.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

public interface OnValidStateChange {
    void invalid();
    void valid();
}
