package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.models.LongList;

/**
 * Receives the outcome of AsyncPairingVerification. Its window is used to hold the screen on
 * during the call.
 */
public interface AsyncPairingVerificationDelegate {

    /**
     * Called when the verification success
     */
    void onVerificationSuccess(LongList modifiedIds);

    /**
     * Called when the verification fails
     */
    void onVerificationError();

    /**
     * The window this async is getting started in.
     * Required as we hold the screen on while we are getting data.
     */
    Window getWindow();
}
