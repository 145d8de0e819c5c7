/*
 * Registers a push profile with the server in the background and hands a Boolean outcome to an
 * optional callback on the UI thread. Only the first DTO passed to execute is sent. True means the
 * server answered with an OK result, and every other outcome is logged and yields false.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallbackGenericParam;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MobilePushRegistrationDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ResultDTOBase;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncPushRegisterProfile extends AsyncTask<MobilePushRegistrationDTO, Void, Boolean> {
    private final ICallbackGenericParam<Boolean> completionCallback;

    public AsyncPushRegisterProfile(ICallbackGenericParam<Boolean> completionCallback) {
        super();
        this.completionCallback = completionCallback;
    }

    @Override
    protected Boolean doInBackground(MobilePushRegistrationDTO... array) {

        try {
            WSFetchAndUploadHelper helper=new WSFetchAndUploadHelper();
            // With no argument, array[0] throws, and the catch below logs that, so execute with no
            // DTO also ends as false.
            ResultDTOBase result = helper.registerPushProfile(array[0]);
            if (result != null) {
                if (result.isOk()) {
                    return true;//Success
                } else {
                    //Error
                    if (result.getErrors() != null && result.getErrors().size() > 0) {
                        // Only the first server error is written to the log, even when several are
                        // returned.
                        ErrorLogger.log("Error registering push ID. Server error: " + result.getErrors().get(0));
                    } else {
                        ErrorLogger.log("Error registering push ID. Server error");
                    }
                }
            } else {
                ErrorLogger.log("Error registering push ID. Response was empty");
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Error registering push ID");
        }
        return false;//Error
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The callback may be null, in which case the outcome is dropped.
        if (completionCallback != null) {
            completionCallback.run(result);
        }
    }
}
