/*
 * Callbacks shared by both token exchange tasks: the window for the screen-on flag, the validated
 * response, or the pairing method that failed.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.models.PairingMethod;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;

public interface AsyncPairingExchangeTokenDelegate {
    Window getWindow();

    void onTokenExchangeSuccess(PairingExchangeTokenResponseWsm pairingExchangeResponse);

    void onTokenExchangeError(PairingMethod method);
}
