package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;

/**
 * Delegate functionality to be implemented by the activities using AsyncAutoPairingLogin or AsyncAutoPairingOAuth.
 */
public interface AsyncAutoPairingDelegate {
    /**
     * Called when auto-pairing failed, for whatever reason. The Status indicates the reason.
     * @param status The reason why auto-pairing did not succeed.
     */
    void onAutoPairingError(PairingStatus status);

    /**
     * Called when auto-pairing succeed, the contents of the response indicate a valid authentication token
     * for the user.
     * @param response The response received from the server, contains the user's authentication token.
     */
    void onAutoPairingSuccess(PairingExchangeTokenResponseWsm response);

    /**
     * Used by the auto-pairing tasks on the UI thread to add and then clear FLAG_KEEP_SCREEN_ON.
     * It is never null-checked there, so it must return a window.
     */
    Window getWindow();
}
