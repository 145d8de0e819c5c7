/*
 * Downloads and parses company master data from the web service behind a progress dialog. The
 * constructor picks one of three ways to report the outcome: a plain settings run, a home page run
 * with a delegate called on success, or a home page run with a boolean result handler and a retry
 * delay. initShared runs in every constructor, so the labelled messages and the dialog exist
 * before onPreExecute shows them. onPostExecute sorts the returned message into account locked,
 * feature not supported, success or failure. The locked and failure outcomes are held back until
 * the retry delay time has passed; the other two act at once.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.ScreenCredentialsSp;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.Date;

public class LoadAsyncMasterDataFromWeb extends AsyncTask<String, Void, String> {
    private final ProgressDialog dialog;

    // Either a delegate notified on success or a handler that receives the result.
    private final IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate;
    private final IAsyncPostExecuteCallback<Boolean> postExecuteResultHandler;

    /**
     * Starts true and becomes false only when the fetch throws; the success and not-supported
     * branches also require it to be true.
     */
    private boolean success = true;
    private String fetchSuccessMessage;
    private String fetchFailedMessage;
    private String fetchCompanyDataMessage;

    private final String sourceName;
    /**
     * An absolute time, not a length: the locked and failure outcomes wait until it passes.
     * Constructors without this argument use the construction time, so in practice those runs do
     * not wait.
     */
    private final Date retryDelay;

    private IAsyncContextActivityProvider activityProvider;

    public LoadAsyncMasterDataFromWeb(IAsyncContextActivityProvider activityProvider) {
        this.dialog = initShared(activityProvider);
        this.asyncTaskCompleteDelegate = null;
        this.postExecuteResultHandler = null;
        this.sourceName = "Settings";
        this.retryDelay = new Date();
    }


    public LoadAsyncMasterDataFromWeb(IAsyncContextActivityProvider activityProvider, IAsyncPostExecuteCallback<Boolean> postExecuteResultHandler, Date retryDelay) {
        this.dialog = initShared(activityProvider);
        this.asyncTaskCompleteDelegate = null;
        this.sourceName = "Home page";
        this.postExecuteResultHandler = postExecuteResultHandler;
        this.retryDelay = retryDelay;
    }

    public LoadAsyncMasterDataFromWeb(IAsyncContextActivityProvider activityProvider, IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate) {
        this.dialog = initShared(activityProvider);
        this.asyncTaskCompleteDelegate = asyncTaskCompleteDelegate;
        this.postExecuteResultHandler = null;
        this.sourceName = "Home page";

        this.retryDelay = new Date(); // no delay.
    }

    /**
     * Sets the three messages with the company label applied and keeps the provider for later
     * calls. It must run in the constructor because onPreExecute and onPostExecute read the fields
     * it sets.
     */
    private ProgressDialog initShared(IAsyncContextActivityProvider activityProvider) {
        final CustomLabelService customLabelService = new CustomLabelService();

        fetchSuccessMessage = customLabelService.applyStringLabel("company.title", SubApp.getApp().getString(R.string.settings_successfully_fetched_company_data));
        fetchFailedMessage = customLabelService.applyStringLabel("company.title", SubApp.getApp().getString(R.string.settings_failed_to_fetched_company_data));
        fetchCompanyDataMessage = customLabelService.applyStringLabel("company.title", SubApp.getApp().getString(R.string.settings_fetching_company_data));

        this.activityProvider = activityProvider;

        return AlertDialogUtil.CreateProgressDialog(activityProvider.getActivity());
    }

    @Override
    protected void onPreExecute() {
        //Set display message
        dialog.setMessage(fetchCompanyDataMessage);
        dialog.setCancelable(false);

        // A failure to show the dialog is only logged, so the fetch still runs.
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, this.sourceName + " async show dialog box");
        }
    }


    @Override
    protected String doInBackground(String... params) {
        String resultMessage = null;

        try {
            // Returns a message string that onPostExecute matches against known texts; a thrown
            // error gives null with success set to false.
            resultMessage = new WSFetchAndUploadHelper().fetchAndParseMasterData(activityProvider.getActivity());

        } catch (Throwable ex) {
            resultMessage = null;
            success = false;
            ErrorLogger.log(ex, this.sourceName + " async fetch and parse master data");
        }

        return resultMessage;
    }


    @Override
    protected void onPostExecute(String resultMessage) {

        // The locked check compares case-insensitively with the string resource text and does not
        // look at success.
        if (resultMessage != null && resultMessage.length() > 0 && resultMessage.equalsIgnoreCase(SubApp.getApp().getString(R.string.account_locked_message))) {
            // Waits without blocking until retryDelay has passed; a null or past delay means
            // no wait.
            runAfterRetryDelay(() -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.log(e, sourceName + " async dismiss dialog box");
                }
                BaseActivity.displayAlertForUserAccountLocked();
            });

        } else if (success && resultMessage != null && resultMessage.length() > 0 && resultMessage.equalsIgnoreCase("Currently, this feature is not supported in Mobile. Please try in Web Application.")) {

            // For the not-supported text, the dialog closes at once, the restriction message is
            // shown, and a result handler, if present, gets false; a delegate is not called.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e, this.sourceName + " async dismiss dialog box");
            }
            BaseActivity.showCompanyRestrictionMessage();
            if (postExecuteResultHandler != null) {
                postExecuteResultHandler.run(false);
            }

        } else if (success && resultMessage != null && resultMessage.equals("Successful masterdata fetch")) {

            // setting the flag that the masterdata has been refeshed
            ScreenCredentialsSp.setIsCompanyDataRefreshRequired(false);
            // setting the flag that the masterdata has been silently refeshed
            ScreenCredentialsSp.setIsSilentMasterDataRefreshRequired(false);

            // Without a result handler, the same dialog is shown again with the success text, the
            // delegate is notified, and the dialog is dismissed 3000 ms later. With a handler, the
            // dialog just closes and the handler gets true.
            if (postExecuteResultHandler == null) {
                dialog.setMessage(fetchSuccessMessage);
                dialog.show();

                if (asyncTaskCompleteDelegate != null) {
                    asyncTaskCompleteDelegate.onAsyncTaskComplete();
                }

                // The delayed dismiss is scheduled only if the dialog ended up showing.
                if (dialog.isShowing()) {
                    new Handler().postDelayed(() -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            ErrorLogger.log(e, sourceName + " async dismiss dialog box");
                        }
                    }, 3000);
                }
            } else {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.log(e, this.sourceName + " async dismiss dialog box");
                }

                postExecuteResultHandler.run(true);
            }

        } else {

            // A null message, as after a thrown fetch, becomes empty, so the alert shows the
            // failed message followed by a period and a line break.
            if (resultMessage == null)
                resultMessage = "";

            // Copied into a final local so the delayed lambda can capture it.
            final String failureDetail = resultMessage;
            runAfterRetryDelay(() -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.log(e, sourceName + " async dismiss dialog box");
                }

                if (postExecuteResultHandler == null) {
                    // Without a result handler the failure is shown to the user.
                    AlertDialog.Builder alert_err = AlertDialogUtil.build(activityProvider.getActivity());
                    alert_err.setMessage(fetchFailedMessage + ".\n" + failureDetail);
                    alert_err.setPositiveButton("OK", (dialog, which) -> {
                    });
                    alert_err.show();
                } else {
                    postExecuteResultHandler.run(false);
                }
            });
        }
    }

    /**
     * The delay is retryDelay minus now, floored at zero: a retryDelay 5000 ms ahead waits 5000
     * ms, and one 2000 ms in the past waits 0. The Handler binds to the calling thread's looper,
     * which here is the main thread, since onPostExecute runs there.
     */
    private void runAfterRetryDelay(Runnable action) {
        long wait = retryDelay == null ? 0 : retryDelay.getTime() - new Date().getTime();
        new Handler().postDelayed(action, Math.max(0, wait));
    }
}
