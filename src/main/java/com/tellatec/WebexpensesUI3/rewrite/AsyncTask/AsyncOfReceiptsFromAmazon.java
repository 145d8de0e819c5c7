/*
 * Fetches the user's receipt list from cloud storage behind a non-cancelable progress dialog and
 * passes the list, or null after an exception, to an optional callback. The execute parameters are
 * ignored. On normal completion the callback runs before the dialog is dismissed. After
 * cancellation AsyncTask calls onCancelled instead of onPostExecute, so the dialog is dismissed
 * there.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;

import java.util.List;

public class AsyncOfReceiptsFromAmazon extends AsyncTask<String, Void, List<Receipt>> {
    private final ProgressDialog dialog;
    /**
     * May be null; onPostExecute checks it before calling it.
     */
    private final IAsyncPostExecuteCallback<List<Receipt>> postExecuteCallback;

    public AsyncOfReceiptsFromAmazon(IAsyncContextActivityProvider receiptsFragment, IAsyncPostExecuteCallback<List<Receipt>> postExecuteCallback){
        this.postExecuteCallback=postExecuteCallback;
        this.dialog=AlertDialogUtil.CreateProgressDialog(receiptsFragment.getActivity());
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setMessage(new CustomLabelService().applyStringLabel("claim.receipts",SubApp.getApp().getString(R.string.app_rec_from_amazon)));
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipts fragment 3 show dialog box error");
        }
    }
    @Override
    protected List<Receipt> doInBackground(String... strings) {
        try {
            // Any exception is logged and turned into null, which the callback sees as a failed
            // fetch.
            return new AmazonReceiptsUtil().fetchReceiptsFromAmazonS3();
        }catch (Exception e) {
            ErrorLogger.log(e, "Async fetch of Amazon receipt error");
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Receipt> receipts){
        // The callback runs while the progress dialog is still showing, because dismissal follows
        // it.
        if(this.postExecuteCallback!=null){
            this.postExecuteCallback.run(receipts);
        }
        // The isShowing check covers the case where show failed in onPreExecute.
        if (!isCancelled() && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                ErrorLogger.log(e, "Receipts fragment 3 dismiss dialog box error");
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(dialog!=null && dialog.isShowing()){
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                ErrorLogger.log(e, "Receipts fragment 3 dismiss dialog box error");
            }
        }
    }
}
