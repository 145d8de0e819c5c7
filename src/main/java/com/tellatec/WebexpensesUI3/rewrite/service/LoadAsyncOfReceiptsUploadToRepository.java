package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;

import java.util.List;

/**
 * This class supports asynchronous method to upload receipt to repository and
 * display settings message while execution is in progress,also after queing
 * the actual messages is populated based on success and failure
 * Class controls following:
 * 1.)Displays message when execution is in progress
 * 2.)Handles execution
 * 3.)Handles response
 *
 */
public class LoadAsyncOfReceiptsUploadToRepository extends AsyncTask<String, String, Void> {
    private final ProgressDialog dialog;
    private final AlertDialog.Builder dialogAlert;
    private final List<ReceiptDbm> receiptDbms;
    private String uploadSuccessMessage;
    private String uploadFailedMessage;
    private String uploadInProgressMessage;

    /**
     * Constuctor initializing values for dialogbox,alertDialog and applying custom labels
     *
     * @param activity
     * @param receiptDbms
     * @param dialogAlert
     */
    public LoadAsyncOfReceiptsUploadToRepository(final Activity activity, List<ReceiptDbm> receiptDbms,final AlertDialog.Builder dialogAlert) {
        this.receiptDbms = receiptDbms;
        this.dialogAlert = dialogAlert;
        this.dialog = AlertDialogUtil.CreateProgressDialog(activity);
        applyCustomLabel();
    }

    /**
     * Set/customise message displayed in Progress dialog box while saving,
     * setting message text while success and failure
     */
    private void applyCustomLabel() {
        // Exactly one receipt selects the singular messages. Any other count, including zero,
        // selects the plural ones.
        boolean isSingleReceiptImage = receiptDbms.size() == 1;

        CustomLabelService customLabelService = new CustomLabelService();

        uploadSuccessMessage = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(isSingleReceiptImage ? R.string.receipt_upload_success : R.string.receipts_upload_success));

        uploadFailedMessage = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(isSingleReceiptImage ? R.string.receipt_upload_failed : R.string.receipts_upload_failed));

        // The label is applied twice to the in-progress message.
        uploadInProgressMessage =
                customLabelService.applyStringLabel("claim.receipts", customLabelService.applyStringLabel("claim.receipts",
                        SubApp.getApp().getString(isSingleReceiptImage ? R.string.receipt_upload_in_progress : R.string.receipts_upload_in_progress)));
    }

    /**
     * This method is called before execution to display in progress message
     *
     * @return void
     */
    @Override
    protected void onPreExecute() {
        dialog.setMessage(uploadInProgressMessage);
        dialog.setCancelable(false);
        try {
            dialog.show();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex, "Load async receipts upload to repository show dialog box error");
        }
    }
    /**
     * Written in doInBackground and read in onPostExecute on the UI thread. AsyncTask makes the
     * write visible there.
     */
    Boolean boolReceiptUploadStatus = false;

    /**
     * This method calls uploadReceipt method to  upload receipt path to repository
     *
     * @param messages
     * @return void
     */
    @Override
    protected Void doInBackground(final String... messages) {
        /*receipt is a collection of various class values such as receipt path,
         claimitemid agg*/
        if (receiptDbms != null) {

            try {
                // The status is true only if every receipt uploads. An empty list leaves it false.
                boolReceiptUploadStatus = !receiptDbms.isEmpty();
                for (final ReceiptDbm receipt : receiptDbms) {

                    boolReceiptUploadStatus = uploadReceipts(receipt) && boolReceiptUploadStatus;
                }
            }
            catch (Exception ex) {
                // An exception stops the loop and marks the whole run failed.
                boolReceiptUploadStatus = false;
                ErrorLogger.log(ex, "Load async receipts upload to repository upload error");
            }
        }
        return null;
    }

    /**
     * This method is called after execution to display final message see
     * applyCustomLabel method.*/
    @Override
    protected void onPostExecute(final Void unused)
    {
        // Dismissed before the alert is shown, so the two dialogs do not overlap.
        dismissProgressDialog();
        /* boolReceiptUploadStatus will be initilaised in doInBackgroun method*/
        if (boolReceiptUploadStatus)
        {
            displayAlertMessage(uploadSuccessMessage); //success
        }
        else
        {
            displayAlertMessage(uploadFailedMessage); //failure
        }
    }

    /**
     * Tries to detach the dialog from the window and if error logs it to Crashlytics
     */
    private void dismissProgressDialog() {
        try {
            dialog.dismiss();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex, "Load async receipts upload to repository dismiss dialog box");
        }
    }

    private void displayAlertMessage(final String successOrErrorMessage) {
        // With no builder, the outcome is not shown to the user.
        if(dialogAlert!=null) {
            dialogAlert.setMessage(successOrErrorMessage);
            dialogAlert.show();
        }
    }

    private Boolean uploadReceipts(final ReceiptDbm receipt){
        Boolean boolUploadStatus = false;

        // A receipt without a path counts as a failed upload.
        if (receipt != null && receipt.getReceiptPath() != null)
        {
            ReceiptsUploadServiceManager receiptsWebServiceManager = new ReceiptsUploadServiceManager();

            boolUploadStatus = receiptsWebServiceManager.UploadReceiptsToUserRepository(receipt);
        }
        return boolUploadStatus;
    }
}
