/*
 * DrawerLayout subclass whose constructors only pass their arguments to the superclass; it adds no
 * state or behaviour of its own.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class NavDrawerControl extends DrawerLayout {
    public NavDrawerControl(Context context) {
        super(context);
    }

    public NavDrawerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavDrawerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
