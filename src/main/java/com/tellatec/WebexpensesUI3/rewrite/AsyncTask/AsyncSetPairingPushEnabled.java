/*
 * Updates the push-enabled setting of a pairing record on the server in the background. There is
 * no callback and the task returns null on every path, so the outcome shows up only in the error
 * log.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingPushEnabledUpdateDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ResultDTOBase;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncSetPairingPushEnabled extends AsyncTask<PairingPushEnabledUpdateDTO, Void, Boolean> {

    @Override
    protected Boolean doInBackground(PairingPushEnabledUpdateDTO... array) {
        // A null array, an empty array or a null first DTO skips the request entirely.
        if (array == null || array.length == 0 || array[0] == null) {
            return null;
        }
        try {
            WSFetchAndUploadHelper helper=new WSFetchAndUploadHelper();
            ResultDTOBase result = helper.setPairingEnabled(array[0]);
            if (result != null && result.getResult() != null) {
                // Any result other than exactly "OK" (case-sensitive) is an error. The first
                // server error is logged if present, and a generic error line is logged in every
                // case.
                if (!result.getResult().equals("OK")) {
                    //Error
                    if (result.getErrors() != null && result.getErrors().size() > 0) {
                        ErrorLogger.log("Error setting the push enabled value for pairing record returned by server: " + result.getErrors().get(0));
                    }
                    ErrorLogger.log("Error setting the push enabled value for pairing record returned");
                }
            } else {
                ErrorLogger.log("Error setting the push enabled value for pairing record returned null response");
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Error setting the push enabled value for pairing record");
        }
        return null;
    }
}
