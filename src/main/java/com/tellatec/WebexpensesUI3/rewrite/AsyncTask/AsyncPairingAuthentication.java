/*
 * Authenticates a paired device with one credential on a background thread, optionally logging out
 * first and refreshing master data, then reports to the delegate. The constructor builds the
 * label-adjusted texts and creates the progress dialog only when a refresh is requested.
 * onPreExecute keeps the screen on and shows that dialog. doInBackground checks connectivity,
 * optionally logs out, authenticates, maps server error codes to a PairingStatus and fetches
 * master data on success. onPostExecute dismisses the dialog, clears the screen flag and calls
 * onAuthenticated or onAuthenticationError. When a refresh was requested, onAuthenticated is
 * called only if the master data fetch reported success; otherwise only an alert appears.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingAuthenticationResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MessageAlertBaseWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.Date;

public class AsyncPairingAuthentication extends AsyncTask<PairingCredential, Void, PairingAuthenticationResult> {
    private final WSFetchAndUploadHelper wsFetchAndUploadHelper;
    private final AsyncPairingAuthenticationDelegate delegate;
    private final String fetchCompanyDataMessage;
    private final String fetchFailedMessage;
    /**
     * Null unless wantMasterDataRefresh is set; every use is guarded by that flag or by a null
     * check.
     */
    private ProgressDialog dialog;
    private final boolean wantLogout;
    private final boolean wantMasterDataRefresh;

    public AsyncPairingAuthentication(AsyncPairingAuthenticationDelegate delegate, boolean wantLogout, boolean wantMasterDataRefresh) {
        this.delegate = delegate;
        this.wantLogout = wantLogout;
        this.wantMasterDataRefresh = wantMasterDataRefresh;
        this.wsFetchAndUploadHelper = new WSFetchAndUploadHelper();

        CustomLabelService customLabelService = new CustomLabelService();
        // Both messages are built at construction with the "company.title" label, so they are
        // ready for the UI thread later.
        this.fetchCompanyDataMessage = customLabelService.applyStringLabel("company.title", SubApp.getApp().getString(R.string.settings_fetching_company_data));
        this.fetchFailedMessage = customLabelService.applyStringLabel("company.title", SubApp.getApp().getString(R.string.settings_failed_to_fetched_company_data));

        if (wantMasterDataRefresh)
            dialog = AlertDialogUtil.CreateProgressDialog(delegate.getWindow().getContext());
    }

    @Override
    protected PairingAuthenticationResult doInBackground(PairingCredential... params) {
        // Exactly one credential is required; this is thrown before the try block, so it never
        // becomes an ERROR status.
        if (params.length != 1)
            throw new IllegalArgumentException("The AsyncPairingAuthentication class expects pairing credential param.");

        PairingAuthenticationResult pairingAuthenticationResult = new PairingAuthenticationResult();

        try {
            // Without a connection the task returns MISSING_INTERNET_CONNECTION before any logout
            // or server call.
            if (!BaseActivity.checkInternetConnection()) {
                pairingAuthenticationResult.setStatus(PairingStatus.MISSING_INTERNET_CONNECTION);
                return pairingAuthenticationResult;
            }

            // Logout happens before authentication and is recorded in the result; if it throws,
            // the catch below reports ERROR.
            if (wantLogout) {
                wsFetchAndUploadHelper.logout();
                pairingAuthenticationResult.setLoggedOut(true);
            }

            PairingCredential pairingCredential = params[0];
            MessageAlertBaseWsm pairingAuthResponse = wsFetchAndUploadHelper.pairingAuthentication(pairingCredential);

            if (pairingAuthResponse.isResultOk()) {
                pairingAuthenticationResult.setStatus(PairingStatus.SUCCESS);
                // The credential is stored so onPostExecute can forward it to onAuthenticated.
                pairingAuthenticationResult.setPairingCredential(pairingCredential);

                if (wantMasterDataRefresh) {
                    // The category filter is cleared before master data is fetched again.
                    MasterData.clearCategoryFilter();

                    // The delegate's window context is read here on the background thread, and the
                    // returned message is judged later by handleMasterDataResult.
                    String masterDataFetchMessage = wsFetchAndUploadHelper.fetchAndParseMasterData(delegate.getWindow().getContext());
                    pairingAuthenticationResult.setMasterDataMessage(masterDataFetchMessage);
                }
            } else if (pairingAuthResponse.getErrorCode().equals(Constants.DEVICE_NOT_PAIRED_ERROR_CODE)) {
                pairingAuthenticationResult.setStatus(PairingStatus.DEVICE_NOT_PAIRED);
                // The credential is kept for DEVICE_NOT_PAIRED so the delegate can act on it; it
                // is not kept for a locked account or other errors.
                pairingAuthenticationResult.setPairingCredential(pairingCredential);
            } else if (pairingAuthResponse.getErrorCode().equals(Constants.USER_ACCOUNT_LOCKED_ERROR_CODE)) {
                pairingAuthenticationResult.setStatus(PairingStatus.USER_ACCOUNT_LOCKED);
            } else {
                pairingAuthenticationResult.setStatus(PairingStatus.ERROR);
            }

        } catch (Exception e) {
            ErrorLogger.log(e, "Pairing authentication exception");
            // The credential and master data message are reset so a partial success cannot reach
            // onPostExecute.
            pairingAuthenticationResult.setStatus(PairingStatus.ERROR);
            pairingAuthenticationResult.setPairingCredential(null);
            pairingAuthenticationResult.setMasterDataMessage(null);
        }

        return pairingAuthenticationResult;
    }

    @Override
    protected void onPreExecute() {
        delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (wantMasterDataRefresh) {
            dialog.setMessage(fetchCompanyDataMessage);
            dialog.setCancelable(false);

            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Pairing authentication async show dialog box error");
            }
        }
    }

    @Override
    protected void onPostExecute(PairingAuthenticationResult param) {
        // The dialog is dismissed first, so any alert or delegate UI appears without it.
        dismissProgressDialog();
        delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every non-success status, including a missing connection, goes to onAuthenticationError
        // with the full result so the delegate can inspect the status.
        if (param.getStatus().equals(PairingStatus.SUCCESS)) {
            PairingCredential pairingCredential = param.getPairingCredential();

            if (wantMasterDataRefresh) {
                if (handleMasterDataResult(param))
                    delegate.onAuthenticated(pairingCredential);
            } else
                delegate.onAuthenticated(pairingCredential);
        } else
            delegate.onAuthenticationError(param);
    }

    /**
     * Returns true only when the message equals "Successful masterdata fetch", ignoring case. In
     * that case it stores the credential's email and the current time as the last automatic
     * refresh and clears the startup force-refresh flag. Otherwise it shows the server message if
     * there is one, or fetchFailedMessage if the message is null or "", and returns false. For
     * example, "SUCCESSFUL MASTERDATA FETCH" returns true.
     */
    private boolean handleMasterDataResult(PairingAuthenticationResult pairingAuthenticationResult) {
        String masterDataMessage = pairingAuthenticationResult.getMasterDataMessage();

        if (masterDataMessage != null && masterDataMessage.equalsIgnoreCase("Successful masterdata fetch")) {
            ApplicationSettingsSp settingsSp = new ApplicationSettingsSp();
            settingsSp.setLastAutoMasterDataRefreshUser(pairingAuthenticationResult.getPairingCredential().getEmail());
            settingsSp.setLastAutoMasterDataRefresh(new Date());
            SubApp.setStartupForceMasterDataRefresh(false);

            return true;
        } else if (masterDataMessage != null && !masterDataMessage.isEmpty()) {
            displayAlertDialog(masterDataMessage);
        } else {
            displayAlertDialog(fetchFailedMessage);
        }

        return false;
    }

    private void dismissProgressDialog() {
        // The null check is needed because the dialog is never created without a master data
        // refresh.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e, "Pairing authentication async dismiss dialog box error");
            }
        }
    }

    /**
     * Shows a non-cancelable alert whose OK button only closes it; a failure to show is logged
     * rather than thrown.
     */
    private void displayAlertDialog(String message) {
        AlertDialog.Builder builder = AlertDialogUtil.build(delegate.getWindow().getContext());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, id) -> {
        });

        try {
            builder.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Pairing authentication display alert dialog box error");
        }
    }
}
