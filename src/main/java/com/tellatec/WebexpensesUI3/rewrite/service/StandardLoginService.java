/*
 * Reads the username and password saved in the app's private "credentials" preferences and, when
 * both are stored and non-empty, returns them with the device description in an
 * AutoPairingLoginCredentials; otherwise it returns null.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingLoginCredentials;
import com.tellatec.WebexpensesUI3.util.DeviceUtil;

public class StandardLoginService {


    public static AutoPairingLoginCredentials getStandardLoginCredentials() {
        SharedPreferences prefs = SubApp.getApp().getSharedPreferences("credentials", Context.MODE_PRIVATE);
        if (prefs.contains("username") && prefs.contains("password")) {
            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");
            // A key stored with an empty value counts as absent, so either field being empty
            // yields null.
            if (!username.isEmpty() && !password.isEmpty()) {
                AutoPairingLoginCredentials loginCredentials =  new AutoPairingLoginCredentials();
                loginCredentials.setUsername(username);
                loginCredentials.setPassword(password);
                loginCredentials.setDeviceDescription(DeviceUtil.getDeviceDescription());
                return loginCredentials;
            }
        }
        return null;
    }
}
