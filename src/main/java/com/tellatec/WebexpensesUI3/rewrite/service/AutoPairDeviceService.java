/*
 * Starts automatic device pairing either with stored username and password credentials or with an
 * OAuth connection. Each path hands the caller's delegate to its own async task. getLoginType
 * reads stored settings to decide which path applies, so callers check it before calling the
 * matching autoPair method.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncAutoPairingDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncAutoPairingLogin;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncAutoPairingOAuth;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingLoginCredentials;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingLoginType;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingOAuthConnection;
import com.tellatec.WebexpensesUI3.rewrite.sp.AutoPairingCredentialsSp;

public class AutoPairDeviceService {

    public static void autoPairStandardLogin(AsyncAutoPairingDelegate delegate) {
        // The credentials are read before the task is created, so the task gets the values stored
        // at the time of the call.
        AutoPairingLoginCredentials credentials = StandardLoginService.getStandardLoginCredentials();
        AsyncAutoPairingLogin asyncLogin = new AsyncAutoPairingLogin(delegate);
        asyncLogin.execute(credentials);

    }

    public static void autoPairOAuthLogin(AsyncAutoPairingDelegate delegate) {
        AutoPairingOAuthConnection connection = OAuthLoginService.getOAuthConnectionDetails();
        AsyncAutoPairingOAuth asyncOAuthLogin = new AsyncAutoPairingOAuth(delegate);
        asyncOAuthLogin.execute(connection);
    }

    public static AutoPairingLoginType getLoginType() {
        // SSO takes precedence: OAUTH is returned whenever SSO is enabled, even if a username and
        // password are also stored.
        if (AutoPairingCredentialsSp.isSsoEnabled()) {
            return AutoPairingLoginType.OAUTH;
        } else if (AutoPairingCredentialsSp.isLoginCredentialsAvailable()) {
            return AutoPairingLoginType.USERNAME_PASSWORD;
        } else {
            // NONE is returned when SSO is off and no login credentials are stored.
            return AutoPairingLoginType.NONE;
        }
    }
}
