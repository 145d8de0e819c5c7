/*
 * Fetches a dashboard message for this device in the background while a non-cancelable progress
 * dialog is shown, sending the Android release string and a caller-supplied long id to the web
 * service helper. The response, or a locally built error response, is handed to an optional
 * post-execute callback on the UI thread, and the dialog is closed after that.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DashboardResponseMessageWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.ArrayList;

public class AsyncDashboardData extends AsyncTask<Long, Void,  DashboardResponseMessageWsm> {

    private final ProgressDialog dialog;

    private final IAsyncContextActivityProvider asyncContextProvider;
    private final IAsyncPostExecuteCallback<DashboardResponseMessageWsm> asyncPostExecuteCallback;

    public AsyncDashboardData(IAsyncContextActivityProvider asyncContextProvider, IAsyncPostExecuteCallback<DashboardResponseMessageWsm> asyncPostExecuteCallback) {
        this.dialog = AlertDialogUtil.CreateProgressDialog(asyncContextProvider.getActivity());
        this.asyncPostExecuteCallback = asyncPostExecuteCallback;
        this.asyncContextProvider = asyncContextProvider;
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
    protected DashboardResponseMessageWsm doInBackground(Long... params) {
        // A null id skips the web call, and the callback then receives null, so callers must
        // handle a null response.
        if (params[0] == null) {
            return null;
        }

        DashboardResponseMessageWsm responseMessageWsm;

        try {
            final WSFetchAndUploadHelper fetchAndUploadHelper = new WSFetchAndUploadHelper();
            responseMessageWsm = fetchAndUploadHelper.androidVersionCheckDashboardMessage(Build.VERSION.RELEASE, params[0]);
        } catch (Throwable t) {
            ErrorLogger.log(t, "Async fetch version check");
            responseMessageWsm = new DashboardResponseMessageWsm();
            responseMessageWsm.setErrorCode("ERROR");
            responseMessageWsm.setErrors(new ArrayList<String>());
            responseMessageWsm.getErrors().add("Error getting dashboard data.");
        }

        return responseMessageWsm;
    }

    @Override
    protected void onPostExecute(DashboardResponseMessageWsm responseMessageWsm) {
        // Clears the keep-screen-on flag on the provider's activity window before the callback
        // runs.
        asyncContextProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (asyncPostExecuteCallback != null) {
            asyncPostExecuteCallback.run(responseMessageWsm);
        }

        // The dialog is closed after the callback, so it stays visible while the callback runs;
        // dismissal is skipped when the dialog is not showing.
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
