/*
 * Resolves colour attributes against the context's current theme, either as a colour resource id
 * or as the resolved colour value; the named helpers fix which attribute is used.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;
import android.util.TypedValue;

import com.tellatec.WebexpensesUI3.R;

/**
 * Utility methods required for getting theme specific colour values
 */
public class ThemeColorUtil {

    public static int getThemedColorResFromAttr(int resIdentifier, Context c) {
        TypedValue v = new TypedValue();
        c.getTheme().resolveAttribute(resIdentifier, v, true);
        // resourceId is the referenced resource after references are followed. It is 0 when the
        // attribute holds a literal colour or is missing from the theme, since the resolve result
        // is not checked.
        return v.resourceId;
    }

    public static int getControlDisabledThemeColorRes(Context context){
        return getThemedColorResFromAttr(R.attr.disabledControl, context);
    }

    public static int getIconThemeColorRes(Context context){
        return getThemedColorResFromAttr(R.attr.iconColour, context);
    }

    public static int getThemedColorIntFromAttr(int resIdentifier, Context c) {
        TypedValue v = new TypedValue();
        c.getTheme().resolveAttribute(resIdentifier, v, true);
        // data holds the packed ARGB value for a colour; an attribute missing from the theme
        // leaves it at 0.
        return v.data;
    }

    public static int getControlDisabledThemeColorInt(Context context){
        return getThemedColorIntFromAttr(R.attr.disabledControl, context);
    }

    public static int getControlValueThemeColorInt(Context context){
        return getThemedColorIntFromAttr(R.attr.primaryTextColour, context);
    }
}
