/*
 * Refreshes a claim's receipts from remote storage while a non-cancelable progress dialog is shown
 * and the screen is kept on. The background step first deletes the claim's already-synced local
 * receipts, then fetches receipts for the given path and claim, passing "2" for approvers and "1"
 * otherwise. The fetch result is kept in a field that onPostExecute reads. onPostExecute clears
 * the screen flag, dismisses the dialog and calls the completion delegate only when the fetch
 * reported true; on failure no callback runs.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;

public class FetchClaimReceiptsFromS3Async extends AsyncTask<String, String, Void> {
    private final ProgressDialog dialog;
    /**
     * Written on the background thread and read in onPostExecute. False means the fetch returned
     * false or threw.
     */
    boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;
    private String receiptPathInAmazonS3;
    private final IAsyncContextActivityProvider asyncContextProvider;
    private final IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate;
    private final boolean isApprover;
    private final String claimPk;

    public FetchClaimReceiptsFromS3Async(String receiptPathInAmazonS3, Boolean isApprover, String claimPk, IAsyncContextActivityProvider asyncContextProvider, IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate) {

        // The dialog is built from the provider's activity at construction, so that activity must
        // already be available when the task is created.
        this.dialog = AlertDialogUtil.CreateProgressDialog(asyncContextProvider.getActivity());
        this.receiptPathInAmazonS3 = receiptPathInAmazonS3;
        this.asyncContextProvider = asyncContextProvider;
        this.asyncTaskCompleteDelegate = asyncTaskCompleteDelegate;
        this.isApprover = isApprover;
        this.claimPk = claimPk;
    }

    @Override
    protected void onPreExecute() {
        asyncContextProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dialog.setMessage(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon)));
        dialog.setCancelable(false);
        // A failure to show the dialog is logged and does not stop the fetch.
        try {
            dialog.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Claim add / edit fetch receipts show dialog box error");
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            ReceiptDbDao dao = new ReceiptDbDao();
            // Deletion happens before the fetch and is not undone if the fetch fails or throws.
            dao.deleteForClaimWhereSynced(claimPk);
            AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();

            if (isApprover) {
                boolFetchApprovalsReceiptsFromAmazonS3 = (amazonReceiptsUtil.fetchReceiptsServer(receiptPathInAmazonS3, this.claimPk, "Claim", "2"));
            } else {
                boolFetchApprovalsReceiptsFromAmazonS3 = (amazonReceiptsUtil.fetchReceiptsServer(receiptPathInAmazonS3, this.claimPk, "Claim", "1"));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Claim add / edit fetch receipts error");
            boolFetchApprovalsReceiptsFromAmazonS3 = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        asyncContextProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Dismissed only while it is showing, since show() may have failed; any error from
        // dismissing is logged.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Claim add / edit fetch receipts dismiss dialog box error");
            }
        }

        // A false result ends without any callback, and a null delegate is skipped as well.
        if (boolFetchApprovalsReceiptsFromAmazonS3) {
            if (asyncTaskCompleteDelegate != null)
                asyncTaskCompleteDelegate.onAsyncTaskComplete();
        }
    }
}
