package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.widgets.ProgressMessage;
import com.tellatec.WebexpensesUI3.util.DatabaseUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

/**
 * Fetches the latest version of all master data from the server, and replaces all local data in the cache.
 */
public class AsyncClearCache extends AsyncTask<Void,Void,Void> {

    private IAsyncContextActivityProvider activityProvider;
    private ProgressMessage progressMessage;

    public AsyncClearCache(IAsyncContextActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
        // The progress message is bound to the provider's activity at construction time.
        progressMessage = new ProgressMessage(activityProvider.getActivity());
    }

    @Override
    protected void onPreExecute() {
        // initialize a progress message for clearing cached data, it may take some time to finish
        progressMessage.showMessage(SubApp.getApp().getString(R.string.clear_cache_in_progress));
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try {
            Activity context = activityProvider.getActivity();

            // clear the local database first
            DatabaseUtil.clearLocalDatabase(context);

            // The local database is already cleared at this point. When offline, the cache stays
            // empty until master data is fetched again.
            if (BaseActivity.checkInternetConnection()) {
                // fetch latest masterdata from the server
                new WSFetchAndUploadHelper().fetchAndParseMasterData(context);
            }
        } catch (Exception ex) {
            // Failures are only logged. onPostExecute still closes the message, and the caller
            // gets no failure signal.
            ErrorLogger.log(ex, "Error clearing local cache");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // destroy the progress message
        progressMessage.close();
    }
}
