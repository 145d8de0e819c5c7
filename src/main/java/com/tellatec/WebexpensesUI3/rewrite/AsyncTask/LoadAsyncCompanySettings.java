/*
 * Fetches and parses company properties for one claim on a background thread and keeps the result
 * in a field for onPostExecute. A non-null result goes to the delegate's success callback. A null
 * result, including the case after any Throwable, which is logged, goes to the failure callback
 * with a null payload.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class LoadAsyncCompanySettings extends AsyncTask<String, Void, Void> {

    private ClaimDbm claimDbm;
    private Company result;

    /**
     * Callback used to update values in activity after async task is completed
     */
    private final AsyncTaskDelegate<Company, Company> asyncTaskDelegate;

    public LoadAsyncCompanySettings(ClaimDbm claimDbm, AsyncTaskDelegate<Company, Company> asyncTaskDelegate) {
        this.claimDbm = claimDbm;
        this.asyncTaskDelegate = asyncTaskDelegate;
    }

    @Override
    protected Void doInBackground(String... strings) {

        try {
            WSFetchAndUploadHelper wsFetchAndUploadHelper = new WSFetchAndUploadHelper();
            // Because Throwable is caught, errors as well as exceptions leave result null instead
            // of ending the task.
            result = wsFetchAndUploadHelper.fetchAndParseCompanyPropertiesForClaim(claimDbm);
        } catch (Throwable th) {
            ErrorLogger.log(th, "Settings async fetch and parse master data");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // With no delegate the fetched result is discarded.
        if (asyncTaskDelegate != null) {
            if (result == null)
                asyncTaskDelegate.onAsyncTaskFail(null);
            else
                asyncTaskDelegate.onAsyncTaskSuccess(result);
        }
    }
}
