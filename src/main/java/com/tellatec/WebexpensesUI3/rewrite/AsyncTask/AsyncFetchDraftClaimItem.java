/*
 * Fetches the draft claim item tied to a receipt GUID and converts it into a ClaimItemFormWsm for
 * a completion callback. Meanwhile a progress dialog is shown and the screen is held on. The GUID
 * is fixed at construction, and execute parameters are ignored. A request exception sets
 * hasErrors, which sends onPostExecute to the error callback instead. The flag is written in
 * doInBackground and read in onPostExecute, which AsyncTask runs only after doInBackground
 * returns.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemConverterService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

public class AsyncFetchDraftClaimItem extends AsyncTask<String, Void, ClaimItem> {

    private final ProgressDialog dialog;

    private final IAsyncContextActivityProvider activityProvider;

    private final String receiptGuid;
    /**
     * Set only in the catch of doInBackground; a missing or empty result does not set it.
     */
    private boolean hasErrors = false;

    private final IAsyncErrorCallback errorCallback;
    private final IAsyncPostExecuteCallback<ClaimItemFormWsm> completeCallback;

    public AsyncFetchDraftClaimItem(String receiptGuid,
                                    IAsyncPostExecuteCallback<ClaimItemFormWsm> completeCallback,
                                    IAsyncErrorCallback errorCallback,
                                    IAsyncContextActivityProvider activityProvider){
        this.receiptGuid = receiptGuid;
        this.completeCallback = completeCallback;
        this.errorCallback = errorCallback;
        this.activityProvider = activityProvider;
        this.dialog = AlertDialogUtil.CreateProgressDialog(activityProvider.getActivity());
    }

    @Override
    protected void onPreExecute() {

        activityProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CustomLabelService labelService = new CustomLabelService();
        dialog.setMessage(labelService.applyStringLabel( "claim.receipts", SubApp.getApp().getString(R.string.SIP_FETCHING_DATA)));
        dialog.setCancelable(false);

        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Fetch SIP data async dialog show error");
        }
    }

    /**
     * Only the first entry of the server's list is used; for a list of three drafts the one at
     * index 0 is returned. A null response or an empty list gives null without marking an error.
     */
    @Override
    protected ClaimItem doInBackground(String... params) {
        try{
            //Get the list of draft.
            ListViewWsm<ClaimItem> response = new WsReceiptHelper().fetchDraftClaimItemForReceipt(this.receiptGuid);

            //Return the first item of the list
            if(null != response){
                if(response != null && response.getResultList() != null && response.getResultList().size() > 0){
                    return response.getResultList().get(0);
                }
            }

        }catch (Exception ex){
            this.hasErrors = true;
            ErrorLogger.log(ex, "Async fetch draft claim item error");
        }
        return null;
    }

    @Override
    protected void onPostExecute(ClaimItem result) {

        // Cleared first so the screen flag from onPreExecute is released before either callback
        // runs.
        activityProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The isShowing check covers the case where show failed in onPreExecute.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch async SIP data dismiss dialog error");
            }
        }

        // The success path needs both no error and a completion callback; a missing completion
        // callback also falls through to errorCallback, which must then be non-null. A null result
        // with no error still goes to the converter.
        if(!this.hasErrors && completeCallback != null) {
            //Transform the Model in to a Form.
            ClaimItemFormWsm form = ClaimItemConverterService.convertModelToForm( result );
            completeCallback.run(form);

        } else {
            errorCallback.onError();
        }

    }
}
