/*
 * Runs the company master-data fetch off the UI thread and reports it to an
 * AsyncCompanyDataDelegate. The delegate is told before the work starts, the background step
 * fetches and parses master data for the given activity, and the outcome is handed back to the
 * delegate on completion. Success is judged only by an exact match of the helper's returned
 * message.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

/**
 * Fetches the master data from BREEZ, includes all data required for a company during login.
 */
public class AsyncCompanyData extends AsyncTask<Activity, Void, AsyncResult> {
    private AsyncCompanyDataDelegate delegate;

    public AsyncCompanyData(AsyncCompanyDataDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        delegate.onBeforeCompanyData();
    }

    @Override
    protected AsyncResult doInBackground(Activity... params) {
        // Exactly one activity must be passed to execute; otherwise the task fails with an
        // exception rather than returning a result.
        if (params == null || params.length != 1) {
            throw new IllegalArgumentException("The AsyncCompanyData class expects the activity context param.");
        }

        AsyncResult result = new AsyncResult();

        try {
            final Activity callingActivity = params[0];

            // ask helper class to perform the job
            WSFetchAndUploadHelper uploadHelper = new WSFetchAndUploadHelper();
            final String responseMessage = uploadHelper.fetchAndParseMasterData(callingActivity);
            // A null response makes this call throw, which lands in the catch block and marks the
            // result as an exception.
            result.setSuccess(responseMessage.equals("Successful masterdata fetch"));
            result.setMessage(responseMessage);
        } catch (Exception e) {
            result.setException(true);
            ErrorLogger.log(e, "Async fetch company data exception");
        }

        return result;

    }

    @Override
    protected void onPostExecute(AsyncResult result) {
        setWindowFlag();
        delegate.onCompanyDataComplete(result);
    }

    /**
     * Adds the keep-screen-on flag only when the delegate supplies a window.
     */
    private void setWindowFlag() {
        if (delegate.getWindow() != null){
            delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
