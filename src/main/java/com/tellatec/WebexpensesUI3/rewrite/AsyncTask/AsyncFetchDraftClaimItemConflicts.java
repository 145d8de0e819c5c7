/*
 * Asks the server for conflicts between a receipt's draft claim item and a given claim item form,
 * and delivers the conflict list to a completion callback. A non-cancellable "checking for
 * conflicts" dialog is shown meanwhile. hasErrors is shared across all three stages: a failure
 * showing the dialog, a request exception or a failure dismissing the dialog each sets it. Any of
 * these sends the task to the error callback instead of the completion callback.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.models.DraftClaimItemConflict;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

public class AsyncFetchDraftClaimItemConflicts  extends AsyncTask<String, Void, ListDTOWsm<DraftClaimItemConflict>> {

    private final String receiptGuid;

    private final ClaimItemFormWsm claimItem;

    private final IAsyncPostExecuteCallback<ListDTOWsm<DraftClaimItemConflict>> onCompleteCallback;

    private final ProgressDialog dialog;

    private boolean hasErrors = false;

    private final IAsyncErrorCallback errorCallback;

    /**
     * The context is used only to build the progress dialog.
     */
    public AsyncFetchDraftClaimItemConflicts(Context context, String receiptGuid, ClaimItemFormWsm claimItem,
                                             IAsyncPostExecuteCallback<ListDTOWsm<DraftClaimItemConflict>> onCompleteCallback,
                                             IAsyncErrorCallback callback){
        this.dialog = AlertDialogUtil.CreateProgressDialog(context);
        this.receiptGuid = receiptGuid;
        this.claimItem = claimItem;
        this.onCompleteCallback = onCompleteCallback;
        this.errorCallback = callback;
    }

    /**
     * Execute parameters are ignored; a request exception is swallowed without logging, leaving
     * the response null and hasErrors set.
     */
    @Override
    protected ListDTOWsm<DraftClaimItemConflict> doInBackground(String... params) {
        ListDTOWsm<DraftClaimItemConflict> response = null;
        try{
            response = new WsReceiptHelper().fetchDraftClaimItemConflicts(this.receiptGuid, this.claimItem);
        }catch (Exception ex){
            this.hasErrors = true;
        }
        return response;
    }


    @Override
    protected void onPreExecute() {
        // A failure to show the dialog also marks the task failed, so even a successful conflict
        // fetch is then discarded in favour of the error callback.
        try {
            dialog.setMessage(SubApp.getApp().getString(R.string.checking_for_conflicts));
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            this.hasErrors = true;
            ErrorLogger.log(e, "Load async fetch draft claim item show dialog box error");
        }
    }

    @Override
    protected void onPostExecute(ListDTOWsm<DraftClaimItemConflict> result) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            this.hasErrors = true;
            ErrorLogger.log(e, "Load async fetch draft claim item dismiss dialog box error");
        }

        // A missing completion callback also routes to errorCallback, so the error callback must
        // be non-null.
        if(!this.hasErrors && this.onCompleteCallback != null){
            this.onCompleteCallback.run(result);
        }
        else {
            this.errorCallback.onError();
        }
    }
}
