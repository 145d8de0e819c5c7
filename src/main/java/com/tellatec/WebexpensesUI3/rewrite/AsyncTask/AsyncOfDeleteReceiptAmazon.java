/*
 * Deletes a list of receipts from cloud storage by receipt name behind a non-cancelable progress
 * dialog, then routes the outcome to the delegate. The receipts come from the constructor, and the
 * execute parameters are ignored. onPreExecute picks the dialog text for a single swipe deletion
 * or for a bulk one. onPostExecute dismisses the dialog before calling onAsyncTaskSuccess or
 * onAsyncTaskFail.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;

import java.util.ArrayList;
import java.util.List;

public class AsyncOfDeleteReceiptAmazon extends AsyncTask<String, Void, ListViewWsm<String>>{
    private final ProgressDialog dialog;
    private final AsyncTaskDelegate<ListViewWsm<String>, ListViewWsm<String>> callback;
    /**
     * Only chooses which progress message is shown; it does not limit how many receipts are
     * deleted.
     */
    private boolean isSingleReceipt;
    private List<Receipt> toDeleteReceipts;

    public AsyncOfDeleteReceiptAmazon(
            boolean isSingleReceipt, List<Receipt> toDeleteReceipts, IAsyncContextActivityProvider provider,
            AsyncTaskDelegate<ListViewWsm<String>, ListViewWsm<String>> callback) {

        this.toDeleteReceipts = toDeleteReceipts;
        this.callback = callback;
        this.dialog = AlertDialogUtil.CreateProgressDialog(provider.getActivity());
        this.isSingleReceipt = isSingleReceipt;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both texts pass through the "claim.receipts" label substitution; only the string
        // resource differs.
        this.dialog.setMessage(isSingleReceipt ?  new CustomLabelService().applyStringLabel("claim.receipts",SubApp.getApp().getString(R.string.user_receipts_delete_progress_swipe)) : new CustomLabelService().applyStringLabel("claim.receipts",SubApp.getApp().getString(R.string.user_receipts_delete_progress)));
        this.dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipts delete progress dialog box error");
        }
    }

    @Override
    protected ListViewWsm<String> doInBackground(String... strings) {
        try{
            // A null or empty list returns null, so the failure callback receives null.
            if (toDeleteReceipts == null || toDeleteReceipts.size() <= 0)
                return null;
            List<String> receiptId = new ArrayList<>();
            // Receipts with a null name are skipped; a null getReceiptDbm would throw and be
            // caught below, ending in the failure path.
            for (Receipt eachReceipt : toDeleteReceipts) {
                ReceiptDbm receiptDbm = eachReceipt.getReceiptDbm();
                if (receiptDbm.getReceiptName() != null)
                    receiptId.add(receiptDbm.getReceiptName());
            }

            // Only the collected names are sent; if every name was null, an empty list is still
            // passed on.
            return new AmazonReceiptsUtil().deleteReceiptFromCloud(receiptId);

        } catch (Exception e) {
            ErrorLogger.log(e, "Async delete of Amazon receipt error");
            return null;
        }
    }

    @Override
    protected void onPostExecute(ListViewWsm<String> messageResult) {
        super.onPostExecute(messageResult);
        // The check covers the case where show failed in onPreExecute.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                ErrorLogger.log(e, "Receipts delete progress dialog box error");
            }
        }

        // Success needs a non-null result that reports ok. The failure callback gets null after an
        // exception or empty input, or else the result object that was not ok.
        if (messageResult != null && messageResult.isResultOk())
            this.callback.onAsyncTaskSuccess(messageResult);
        else
            this.callback.onAsyncTaskFail(messageResult);

    }
}
