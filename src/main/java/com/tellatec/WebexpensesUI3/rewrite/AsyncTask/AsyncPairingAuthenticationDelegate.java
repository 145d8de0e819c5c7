/*
 * Callbacks AsyncPairingAuthentication uses: the window for the screen-on flag and dialog context,
 * then the authentication outcome.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.models.PairingAuthenticationResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;

public interface AsyncPairingAuthenticationDelegate {
    Window getWindow();

    void onAuthenticated(PairingCredential pairingCredential);

    void onAuthenticationError(PairingAuthenticationResult error);
}
