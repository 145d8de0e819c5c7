/*
 * Uploads receipt records on a background thread and hands the first one, or null on any failure,
 * to a callback. The constructor reads the personal-spend flag to decide whether a progress dialog
 * is used and to build its label-adjusted text. onPreExecute keeps the screen on and shows that
 * dialog. doInBackground passes each receipt that has a path to the upload manager. onPostExecute
 * clears the screen flag, alerts on null, dismisses the dialog and then calls the callback, so the
 * provider's activity must still be available at both ends.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsUploadServiceManager;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;

public class AsyncLoadOneReceiptToAmazon extends AsyncTask<ReceiptDbm,String,ReceiptDbm> {
    private final IAsyncContextActivityProvider contextProvider;
    private final IAsyncPostExecuteCallback<ReceiptDbm> postExecuteCallback;
    private final ProgressDialog dialog;
    /**
     * Decides whether any progress dialog is shown or dismissed; it is read in the constructor,
     * onPreExecute and dismissProgressDialog.
     */
    private Boolean fromPersonalSpendCreditCard;
    /**
     * Stays null when the flag is false; it is only read under that same flag.
     */
    private String uploadingReceiptMessage;

    public AsyncLoadOneReceiptToAmazon(IAsyncContextActivityProvider receiptsParentActivityProvider
            , IAsyncPostExecuteCallback<ReceiptDbm> postExecuteCallback,
                                       Activity activity, boolean fromPersonalSpendCreditCard){
        contextProvider = receiptsParentActivityProvider;
        this.postExecuteCallback = postExecuteCallback;
        this.dialog = AlertDialogUtil.CreateProgressDialog(activity);
        this.fromPersonalSpendCreditCard = fromPersonalSpendCreditCard;

        // Must follow the flag assignment above because applyCustomLabel reads it.
        applyCustomLabel();
    }

    private void applyCustomLabel() {
        CustomLabelService customLabel;

        if (fromPersonalSpendCreditCard) {
            String text = SubApp.getApp().getString(R.string.receipt_upload_in_progress);
            customLabel = new CustomLabelService();
            text = customLabel.applyStringLabel("claim.receipts", text);
            uploadingReceiptMessage = customLabel.applyStringLabel("claim.receipts", text);
        }
    }

    @Override
    protected void onPreExecute() {
        // Keeps the display awake while the upload runs; onPostExecute clears the flag.
        contextProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (fromPersonalSpendCreditCard) {
            dialog.setMessage(uploadingReceiptMessage);
            dialog.setCancelable(false);
            // A failure to show the dialog is only logged, so the upload still runs.
            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Uploading receipt to receipt error");
            }
        }
    }

    @Override
    protected ReceiptDbm doInBackground(ReceiptDbm... receipts) {
        try {
            // Null or empty input yields null, which onPostExecute treats as a failed upload.
            if (receipts == null || receipts.length <= 0) return null;

            ReceiptsUploadServiceManager localReceiptsUploadServiceManager = new ReceiptsUploadServiceManager();
            // Receipts are uploaded in order and null entries or entries without a path are
            // skipped. For example, with [a, b (no path), c], a and c are uploaded; if c returns
            // false the task yields null even though a was already uploaded.
            for (ReceiptDbm singleReceipt : receipts) {
                if (singleReceipt != null && singleReceipt.getReceiptPath() != null) {
                    // A null Boolean would throw on unboxing in the check below, and the catch
                    // turns that into null.
                    Boolean result = localReceiptsUploadServiceManager.UploadReceiptsToUserRepository(singleReceipt);
                    if (!result) return null;
                }
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e, "Load async receipt upload to repository upload error");
            return null;
        }
        // Only the first element is returned, even when several receipts were uploaded or the
        // first one had no path.
        return receipts[0];
    }

    @Override
    protected void onPostExecute(ReceiptDbm result) {
        contextProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Null covers every failure route: empty input, a false upload result and any exception.
        if (result == null) {
            AlertDialog.Builder builder = AlertDialogUtil.build(contextProvider.getActivity());
            builder.setMessage(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.alert_local_receipts_upload_failed)));
            builder.setPositiveButton("Ok", (dialog, id) -> {
            });
            builder.show();
        }

        // The dialog is dismissed before the callback runs, and the callback is called for both
        // success and failure.
        dismissProgressDialog();
        postExecuteCallback.run(result);
    }

    private void dismissProgressDialog() {
        try {
            if (fromPersonalSpendCreditCard)
                dialog.dismiss();
        } catch (Exception e) {
            ErrorLogger.log(e, "Load async claim edit dismiss dialog box error");
        }
    }
}
