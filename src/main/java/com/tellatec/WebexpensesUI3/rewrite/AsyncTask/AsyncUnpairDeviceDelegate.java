/*
 * Implemented by the screen that starts AsyncUnpairDevice. It supplies the window whose
 * keep-screen-on flag the task sets and clears, and it receives the credential on success or the
 * status on any other outcome.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;

/**
 * Callbacks for the device unpairing task.
 */
public interface AsyncUnpairDeviceDelegate {
    void onUnpairSuccess(PairingCredential pairingCredential);

    void onUnpairError(PairingStatus doInBackgroundResult);

    Window getWindow();
}
