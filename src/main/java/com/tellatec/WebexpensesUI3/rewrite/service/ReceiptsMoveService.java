/*
 * An AsyncTask that asks the server to move the receipts described by a ListViewWsm to a claim
 * item or claim, then reports the outcome to a delegate. doInBackground stores the ReceiptMove
 * reply in a field, which onPostExecute reads on the main thread. A missing reply becomes a failed
 * ReceiptMove carrying a localized message. Arguments passed to execute are ignored.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptMove;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.util.LabelUtil;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

public class ReceiptsMoveService extends AsyncTask<String, String, Void> {

    private AsyncTaskDelegate asyncTaskDelegate;
    private String claimItemIdOrClaimId;
    private String dateModified;
    private WbxWebServiceType wbxWebServiceType;
    private ListViewWsm listViewWsm;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private ReceiptMove response;

    public ReceiptsMoveService(ListViewWsm listViewWsm, String claimItemIdOrClaimId, String dateModified, WbxWebServiceType wbxWebServiceType, AsyncTaskDelegate<ReceiptMove, ReceiptMove> asyncTaskDelegate) {
        this.listViewWsm = listViewWsm;
        this.claimItemIdOrClaimId = claimItemIdOrClaimId;
        this.asyncTaskDelegate = asyncTaskDelegate;
        this.dateModified = dateModified;
        this.wbxWebServiceType = wbxWebServiceType;
    }

    @Override
    protected Void doInBackground(String... strings) {
        WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();

        try {
            // The path segment joins the id and dateModified with a slash, so "42" and "x" give
            // "42/x"; a null part becomes the text "null".
            response = wsReceiptHelper.moveReceiptsToRepositoryClaimItem(listViewWsm,
                    claimItemIdOrClaimId + "/" + dateModified, wbxWebServiceType);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Failed to perform move request");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If the request threw or returned null, the fail callback runs with a failed move.
        if (response == null) {
            ReceiptMove failed = new ReceiptMove();
            failed.setSuccessful(false);
            // The message is looked up under "claim.receipts", with the receipt_move_failed string
            // resource passed alongside the key.
            failed.setErrorMessage(LabelUtil.getCustomString("claim.receipts", SubApp.getApp().getString(R.string.receipt_move_failed)));
            asyncTaskDelegate.onAsyncTaskFail(failed);
            return;
        }

        // A non-null reply still fails when isSuccessful is false, and it is passed on so the fail
        // callback sees the server's content.
        if (response.isSuccessful()) {
            asyncTaskDelegate.onAsyncTaskSuccess(response);
        } else {
            asyncTaskDelegate.onAsyncTaskFail(response);
        }
    }
}
