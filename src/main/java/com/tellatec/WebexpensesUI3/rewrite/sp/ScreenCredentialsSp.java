/*
 * Holds two pending-refresh flags, one for company data and one for silent master data, as
 * booleans in the private "updationStatus" file. Each reader defaults to false when the flag was
 * never written, so a refresh is signalled only after a setter stores true. The setters use
 * apply(), so readers see the new value at once.
 */
package com.tellatec.WebexpensesUI3.rewrite.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellatec.WebexpensesUI3.SubApp;

public class ScreenCredentialsSp {

    public static boolean readIsCompanyDataRefreshRequired() {
        SharedPreferences prefs = SubApp.getApp().getSharedPreferences("updationStatus", Context.MODE_PRIVATE);

        return prefs.getBoolean("companydatarefreshrequired",false);
    }

    /**
     * Callers must store false again once the refresh is done; nothing here resets the flag.
     */
    public static void setIsCompanyDataRefreshRequired(boolean needed) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("updationStatus", Context.MODE_PRIVATE).edit();
        editor.putBoolean("companydatarefreshrequired", needed);
        editor.apply();
    }

    public static boolean readIsSilentMasterDataRefreshRequired() {
        SharedPreferences prefs = SubApp.getApp().getSharedPreferences("updationStatus", Context.MODE_PRIVATE);

        return prefs.getBoolean("silentmasterdatarefreshrequired", false);
    }

    public static void setIsSilentMasterDataRefreshRequired(boolean needed) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("updationStatus", Context.MODE_PRIVATE).edit();
        editor.putBoolean("silentmasterdatarefreshrequired", needed);
        editor.apply();
    }
}
