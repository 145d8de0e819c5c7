/*
 * Fetches the receipts of one claim item from a storage path on a background thread and, on
 * success, reads that item's receipts back from the local database and passes them to a callback.
 * onPreExecute keeps the screen on and shows a non-cancelable dialog with a label-adjusted
 * message. doInBackground stores the outcome of the fetch in a boolean field. onPostExecute clears
 * the flag, dismisses the dialog and only then queries the database. That field is the only state
 * carried from the background step to the UI step.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;

import java.util.List;

public class AsyncLoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String,String, Void> {
    private final ProgressDialog dialog;
    private final IAsyncContextActivityProvider activityProvider;
    private final IAsyncPostExecuteCallback<List<ReceiptDbm>> resultCallback;
    private final String strReceiptPathInAmazonS3;
    private final String claimItemRowId;
    private final String fetchReceiptMessage;
    /**
     * Stays false unless the fetch reports success; an exception during the fetch also leaves it
     * false.
     */
    boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;

    public AsyncLoadFetchApprovalsReceiptsFromAmazonS3(IAsyncContextActivityProvider activityProvider, IAsyncPostExecuteCallback<List<ReceiptDbm>> resultCallback, String strReceiptPathInAmazonS3, String claimItemRowId) {
        this.activityProvider = activityProvider;
        this.resultCallback = resultCallback;
        this.strReceiptPathInAmazonS3 = strReceiptPathInAmazonS3;
        this.claimItemRowId = claimItemRowId;
        this.dialog = AlertDialogUtil.CreateProgressDialog(activityProvider.getActivity());
        // Built in the constructor, so the label lookup runs on the constructing thread before the
        // task starts.
        this.fetchReceiptMessage = new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));
    }
    @Override
    protected void onPreExecute() {
        activityProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setMessage(fetchReceiptMessage);
        dialog.setCancelable(false);
        try {
            dialog.show();
        }catch (Exception ex){
            ErrorLogger.log(ex, "Claim items add / edit fetch show dialog box error");
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();
            // "ClaimItem" and "2" are passed to the utility unchanged; the boolean it returns
            // decides whether onPostExecute reads the database.
            boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil.fetchReceiptsServer(strReceiptPathInAmazonS3, claimItemRowId, "ClaimItem", "2");

        } catch (Exception ex) {
            ErrorLogger.log(ex, "Claim items add / edit fetch receipts error");
            boolFetchApprovalsReceiptsFromAmazonS3 = false;
        }

        return null;
    }

    //After completing background task dismiss the progress dialog and pass the fetched receipts to the callback
    @Override
    protected void onPostExecute(Void param) {

        activityProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // dismiss the dialog after the file was downloaded
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Claim items add / edit fetch dismiss dialog box error");
            }
        }


        // When the fetch did not succeed, the callback is not called at all.
        if(boolFetchApprovalsReceiptsFromAmazonS3){
            ReceiptDbDao receiptDbDao = new ReceiptDbDao();
            // Runs on the UI thread and matches the "claimitempk" column against claimItemRowId,
            // with every other argument null.
            List<ReceiptDbm> uploadedReceipt = receiptDbDao.getReceipts("claimitempk",claimItemRowId,null ,null,null,null,null, null);
            if (this.resultCallback != null) {
                resultCallback.run(uploadedReceipt);
            }
        }
    }
}
