/*
 * Keeps the signed-in username and a session cookie in the private "credentials" file, and a
 * pairing base URL in the separate "PAIRING_CREDENTIALS" file. Getters return null when a key was
 * never written, so callers can tell "not set" from a stored empty string. setUserCredentials
 * writes only the username; the password in the same file is read and cleared by
 * AutoPairingCredentialsSp.
 */
package com.tellatec.WebexpensesUI3.rewrite.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellatec.WebexpensesUI3.SubApp;

public class CredentialsSp {

    public String getUsername()
    {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("credentials",0);
        if(sharedPreferences.contains("username"))
            return sharedPreferences.getString("username","");
        else
            return null;
    }

    /**
     * A null username removes the key, so getUsername() then returns null.
     */
    public void setUserCredentials(String username) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("credentials",0).edit();
        editor.putString("username",username);
        editor.apply();
    }

    public String getCookie()
    {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("credentials",0);
        if(sharedPreferences.contains("cookie"))
            return sharedPreferences.getString("cookie","");
        else
            return null;
    }

    public void setCookie(String cookie)
    {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("credentials",0).edit();
        editor.putString("cookie",cookie);
        editor.apply();
    }

    /**
     * remove() deletes only the cookie; username and password in the "credentials" file are kept.
     * commit() writes synchronously and returns whether the write succeeded. It returns
     * false without writing when no cookie is stored.
     */
    public static boolean removeCookie()
    {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("credentials",0);
        if(!sharedPreferences.contains("cookie"))
            return false;

        return sharedPreferences.edit().remove("cookie").commit();
    }

    /**
     * Returns only what setBaseUrl() stored, or null; unlike
     * AutoPairingCredentialsSp.getBaseUrl(), it applies no override or region lookup.
     */
    public static String getBaseUrl() {
        SharedPreferences credentialsPrefs = SubApp.getApp().getSharedPreferences("PAIRING_CREDENTIALS", Context.MODE_PRIVATE);
        if (credentialsPrefs.contains("BASE_URL")) {
            return credentialsPrefs.getString("BASE_URL", "");
        }

        return null;
    }
    
    public static void setBaseUrl(String url) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("PAIRING_CREDENTIALS", Context.MODE_PRIVATE).edit();
        editor.putString("BASE_URL", url);
        editor.apply();
    }
    
}
