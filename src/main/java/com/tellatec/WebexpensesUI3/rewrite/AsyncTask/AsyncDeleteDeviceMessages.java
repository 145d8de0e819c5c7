/*
 * Asks the web service helper to delete a device message for a pairing, using the message value
 * and pairing id given to the constructor rather than the execute arguments. A non-cancelable
 * progress dialog built from the provider's context is shown first. The response, or a locally
 * built error response, is then passed to an optional callback on the UI thread, and the dialog is
 * dismissed afterwards.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeleteDeviceMessagesResponseWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.ArrayList;

public class AsyncDeleteDeviceMessages extends AsyncTask<Long, Void,  DeleteDeviceMessagesResponseWsm> {

    private final long deviceMessage;
    private final long pairingId;
    private final ProgressDialog dialog;

    private final IAsyncPostExecuteCallback<DeleteDeviceMessagesResponseWsm> asyncPostExecuteCallback;

    public AsyncDeleteDeviceMessages(long deviceMessage, long pairingId, IAsyncContextProvider provider, IAsyncPostExecuteCallback<DeleteDeviceMessagesResponseWsm> asyncPostExecuteCallback) {
        this.deviceMessage = deviceMessage;
        this.pairingId = pairingId;
        this.dialog = AlertDialogUtil.CreateProgressDialog(provider.getContext());
        this.asyncPostExecuteCallback = asyncPostExecuteCallback;
    }

    @Override
    protected DeleteDeviceMessagesResponseWsm doInBackground(Long... params) {
        // A pairing id of zero or below skips the call, and the callback receives null.
        if (pairingId <= 0) {
            return null;
        }

        DeleteDeviceMessagesResponseWsm responseMessageWsm;

        try {
            final WSFetchAndUploadHelper fetchAndUploadHelper = new WSFetchAndUploadHelper();
            responseMessageWsm = fetchAndUploadHelper.deleteMessages(deviceMessage,pairingId);
        } catch (Throwable t) {
            ErrorLogger.log(t, "Async fetch version check");
            responseMessageWsm = new DeleteDeviceMessagesResponseWsm();
            responseMessageWsm.setErrorCode("ERROR");
            responseMessageWsm.setErrors(new ArrayList<String>());
            responseMessageWsm.getErrors().add("Error deleting notification");
        }

        return responseMessageWsm;
    }

    @Override
    protected void onPreExecute() {
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            // Do not crash if an unexpected error appears
            ErrorLogger.log(e, "Async show version check");
        }
    }

    @Override
    protected void onPostExecute(DeleteDeviceMessagesResponseWsm responseMessageWsm) {

        if(asyncPostExecuteCallback != null) {
            asyncPostExecuteCallback.run(responseMessageWsm);
        }
        // Dismissal follows the callback and only happens while the dialog is showing; a failure
        // to dismiss is logged instead of thrown.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (dialog.isShowing()) {
            // ensure the dialog box can be closed safely (fail-safe logic against any potential issues)
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // do not crash the app here, just log the error
                ErrorLogger.log(e, "Async dismiss dialog box");
            }
        }
    }
}
