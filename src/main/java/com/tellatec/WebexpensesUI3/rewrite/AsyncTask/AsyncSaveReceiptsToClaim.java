/*
 * Attaches receipts to a claim on the server in the background while a non-cancelable progress
 * dialog is shown. A successful call hands the ClaimDbm given to the constructor to the completion
 * callback. A failure hands a translated error message to the failure callback. The message is
 * computed in doInBackground and kept in a field until onPostExecute reads it.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallbackWithParam;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.AttachReceiptsToClaim;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MessageTranslationService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ScreenCredentialsSp;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

public class AsyncSaveReceiptsToClaim extends AsyncTask<String, Void, Boolean> {

    private final ProgressDialog dialog;
    private final AttachReceiptsToClaim attachReceiptsToClaim;
    private final ClaimDbm claimDbm;
    private final IAsyncPostExecuteCallback<ClaimDbm> onCompleteCallback;
    private final ICallbackWithParam onFailureCallback;
    /**
     * Set only on the failure path of doInBackground, so it stays null after success.
     */
    private String failureMessage;

    public AsyncSaveReceiptsToClaim(Context context, AttachReceiptsToClaim attachReceiptsToClaim, ClaimDbm claimDbm, IAsyncPostExecuteCallback<ClaimDbm> onCompleteCallback, ICallbackWithParam onFailureCallback) {
        dialog = AlertDialogUtil.CreateProgressDialog(context);
        this.attachReceiptsToClaim = attachReceiptsToClaim;
        this.claimDbm = claimDbm;
        this.onCompleteCallback = onCompleteCallback;
        this.onFailureCallback = onFailureCallback;
    }



    @Override
    protected Boolean doInBackground(String... param_) {
        try {
            WsReceiptHelper receiptHelper = new WsReceiptHelper();
            receiptHelper.saveAttachReceiptsToClaim(attachReceiptsToClaim);
            // Success means only that the helper call did not throw, and its return value is not
            // used.
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex,"Async save receipt description error");
            // The exception message goes through MessageTranslationService. Whenever the lambda
            // receives a code that MasterData says needs a refresh, it sets the flag requesting a
            // silent master-data refresh.
            failureMessage = new MessageTranslationService().translate(ex.getMessage(), (code) -> {
                if (MasterData.wantRefreshForErrorCode(code)) {
                    ScreenCredentialsSp.setIsSilentMasterDataRefreshRequired(true);
                }
            });
            return false;
        }
    }

    protected void onPreExecute() {
        try {
            this.dialog.setMessage(SubApp.getApp().getString(R.string.saving_in_progress));
            this.dialog.setCancelable(false);
            this.dialog.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async save receipt to claim show dialog box error");
        }
    }


    protected void onPostExecute(Boolean success) {
        try {
            // Dismissal failures are only logged, so the callbacks below still run.
            dialog.dismiss();
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async save receipt to claim dismiss dialog box error");
        }
        if (success) {
            if (onCompleteCallback != null) {
                // The completion callback receives the same ClaimDbm instance that was passed to
                // the constructor.
                onCompleteCallback.run(this.claimDbm);
            }
        } else {
            if (onFailureCallback != null) {
                onFailureCallback.run(failureMessage);
            }
        }
    }
}
