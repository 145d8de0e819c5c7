/*
 * Stores an optional override base URL in the private "DEBUG_OVERRIDE_CONTAINER" file;
 * getOverrideBaseUrl() returns null until one is set.
 */
package com.tellatec.WebexpensesUI3.rewrite.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellatec.WebexpensesUI3.SubApp;

public class DebugOverrideSp {

    public static String getOverrideBaseUrl() {
        SharedPreferences overridePrefs = SubApp.getApp().getSharedPreferences("DEBUG_OVERRIDE_CONTAINER", Context.MODE_PRIVATE);

        if (overridePrefs.contains("DEBUG_OVERRIDE_BASE_URL")) {
            return overridePrefs.getString("DEBUG_OVERRIDE_BASE_URL", null);
        }

        return null;
    }

    public static void setOverrideBaseUrl(String url) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("DEBUG_OVERRIDE_CONTAINER", Context.MODE_PRIVATE).edit();
        // An empty string is stored as null, which removes the key, so getOverrideBaseUrl()
        // returns null again; a null url throws NullPointerException at isEmpty().
        editor.putString("DEBUG_OVERRIDE_BASE_URL", url.isEmpty() ? null : url);
        editor.apply();
    }
    
}
