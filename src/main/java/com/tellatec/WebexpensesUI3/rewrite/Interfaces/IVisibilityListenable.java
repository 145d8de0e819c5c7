/*
 * Exposes a visibility value and lets listeners register for its changes.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

public interface IVisibilityListenable {
    int getVisibility();
    void addVisibilityChangedListener(OnVisibilityChangeListener visibilityChangeListener);
}
