/*
 * Listener that is handed the View whose visibility changed.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import android.view.View;

public interface OnVisibilityChangeListener {
    void OnVisibilityChange(View view);
}
