/*
 * Fetches, off the UI thread, whether push is enabled for the pairing record with the given Long
 * id, and passes the Boolean to an optional callback on the UI thread. doInBackground calls the
 * web-service helper and accepts the value only when the result status is "OK", logging every
 * other outcome. onPostExecute then delivers whatever came back, which may be null.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallbackGenericParam;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.BoolDTO;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncGetPairingPushEnabled extends AsyncTask<Long, Void, Boolean> {
    private final ICallbackGenericParam<Boolean> completionCallback;
    public AsyncGetPairingPushEnabled(ICallbackGenericParam<Boolean> completionCallback){
        this.completionCallback = completionCallback;
    }
    @Override
    protected Boolean doInBackground(Long... params) {
        //Extract the arguments
        if(params == null || params.length == 0 || params[0] == null){
            return null;
        }
        // Starts as null, so a null response, a non-OK status or an exception all end with null
        // returned.
        Boolean isPushEnabled = null;
        try{
            BoolDTO result = new WSFetchAndUploadHelper().getPairingPushEnabled(params[0]);
            if(result == null || result.getResult() == null){
                ErrorLogger.log("Error getting the push enabled value for pairing record returned null response");
            }else{
                // The comparison is case-sensitive, so any status other than exactly "OK" counts
                // as a failure; only the first server error, if there is one, is logged.
                if(!result.getResult().equals("OK")){
                    if(result.getErrors() != null && result.getErrors().size() > 0){
                        ErrorLogger.log("Error getting the push enabled value for pairing record returned by server: " + result.getErrors().get(0));
                    }
                    ErrorLogger.log("Error getting the push enabled value for pairing record returned");
                }else{
                    //Got the result now, we can return it now
                    isPushEnabled = result.getValue();
                }
            }
        }catch (Exception ex){
            // Catches every exception, so a network or parsing failure reaches the caller only as
            // a null result.
            ErrorLogger.log(ex, "Error getting the push enabled value for pairing record");
        }
        return isPushEnabled;
    }

    @Override
    protected void onPostExecute(Boolean isPushEnabled){
        // The callback is optional; with a null callback the lookup runs only for its logging.
        if(completionCallback != null){
            completionCallback.run(isPushEnabled);
        }
    }
}
