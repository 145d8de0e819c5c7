/*
 * Asks the web service to unpair the device for one pairing credential, off the UI thread, while
 * keeping the delegate's screen on. doInBackground maps the outcome to a status: SUCCESS with the
 * credential when the service reply is OK, MISSING_INTERNET_CONNECTION when there is no
 * connection, and ERROR for a non-OK reply or any exception, which is also logged. onPostExecute
 * clears the screen flag, routes SUCCESS to onUnpairSuccess and routes every other status to
 * onUnpairError.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.models.UnpairDeviceResult;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncUnpairDevice extends AsyncTask<PairingCredential, Void, UnpairDeviceResult> {

    private final AsyncUnpairDeviceDelegate delegate;

    public AsyncUnpairDevice(AsyncUnpairDeviceDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected UnpairDeviceResult doInBackground(PairingCredential... params) {

        // Exactly one credential is required. Executing with none or with several throws here, on
        // the background thread, before the try block.
        if (params.length != 1)
            throw new IllegalArgumentException("The AsyncUnpairDevice class expects the pairing credential parameter.");

        UnpairDeviceResult unpairDeviceResult = new UnpairDeviceResult();

        try {
            if (BaseActivity.checkInternetConnection()) {
                PairingCredential pairingCredentialRequest = params[0];

                WSFetchAndUploadHelper wsFetchAndUploadHelper = new WSFetchAndUploadHelper();

                if (wsFetchAndUploadHelper.unpairDevice(pairingCredentialRequest).isResultOk()) {
                    // The credential is stored only on success, so that onUnpairSuccess can
                    // receive it back.
                    unpairDeviceResult.setPairingCredential(pairingCredentialRequest);
                    unpairDeviceResult.setPairingStatus(PairingStatus.SUCCESS);
                } else {
                    unpairDeviceResult.setPairingStatus(PairingStatus.ERROR);
                }
            } else {
                unpairDeviceResult.setPairingStatus(PairingStatus.MISSING_INTERNET_CONNECTION);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Unpairing device exception");

            unpairDeviceResult.setPairingStatus(PairingStatus.ERROR);
        }

        return unpairDeviceResult;
    }

    @Override
    protected void onPreExecute() {
        // Cleared again in onPostExecute, so the screen stays on for the duration of the request.
        delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPostExecute(UnpairDeviceResult doInBackgroundResult) {
        delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (doInBackgroundResult.getPairingStatus().equals(PairingStatus.SUCCESS))
            delegate.onUnpairSuccess(doInBackgroundResult.getPairingCredential());
        else
            delegate.onUnpairError(doInBackgroundResult.getPairingStatus());
    }
}
