/*
 * Uploads every locally stored claimant receipt to the user's repository while a non-cancelable
 * progress dialog counts through them and the screen is kept on. onPreExecute sets the keep-on
 * flag and shows the dialog. doInBackground reads the receipts from the local database and uploads
 * them one by one, publishing "n of total" progress that onProgressUpdate writes to the dialog on
 * the UI thread. onPostExecute clears the flag, dismisses the dialog and shows an alert if the
 * upload did not succeed. The dialog is created in the constructor, so the activity must already
 * be available then.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsUploadServiceManager;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;

import java.util.List;

public class AsyncLoadAllLocalReceiptsToRespository extends AsyncTask<String,String, Boolean> {
    private final ProgressDialog dialog;
    private final IAsyncContextActivityProvider contextProvider;
    /**
     * Used only for the first "0 of" message; later messages use the size of the list read from
     * the database, which can differ.
     */
    private final Integer receiptCount;
    public AsyncLoadAllLocalReceiptsToRespository(IAsyncContextActivityProvider contextProvider, Integer receiptCount) {
        this.contextProvider = contextProvider;
        this.receiptCount = receiptCount;
        this.dialog = AlertDialogUtil.CreateProgressDialog(contextProvider.getActivity());
    }
    /**
     * Before starting background thread
     * Show Progress Dialog
     */
    @Override
    protected void onPreExecute() {
        // Keeps the device awake during the upload; onPostExecute clears the same flag.
        contextProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setMessage("Uploading.. 0 of " + receiptCount);
        // The user cannot dismiss the dialog; only onPostExecute closes it.
        dialog.setCancelable(false);
        try {
            // show is wrapped because it can throw if the activity's window is gone, and the
            // upload still goes ahead.
            dialog.show();
        }catch (Exception ex){
            ErrorLogger.log(ex, "Settings async show dialog box");
        }
    }

    /**
     * upload Using ReceiptsUploadServiceManager
     */
    @Override
    protected Boolean doInBackground(String... params) {
        //Get all the local claimant receipts
        try {
            ReceiptDbDao receiptDbDao = new ReceiptDbDao();
            List<ReceiptDbm> receiptDbmList = receiptDbDao.getLocalClaimantReceipts();
            if (receiptDbmList != null && !receiptDbmList.isEmpty()) {
                // The counter is incremented before publishing, so with 5 receipts the messages
                // read "1 of 5" through "5 of 5".
                Integer counter = 0;
                ReceiptsUploadServiceManager receiptsUploadServiceManager = new ReceiptsUploadServiceManager();
                for (ReceiptDbm receiptDbm : receiptDbmList) {
                    counter++;
                    super.publishProgress(counter.toString(), Integer.toString(receiptDbmList.size()));
                    // Entries without a file path are skipped but still counted in the progress.
                    if (receiptDbm != null && receiptDbm.getReceiptPath() != null) {
                        // The first failed upload ends the loop with false; receipts before it
                        // stay uploaded and the rest are not attempted.
                        if(!receiptsUploadServiceManager.UploadReceiptsToUserRepository(receiptDbm)){
                            return false;
                        }
                    }
                }
            }
            // A null or empty list also counts as success, so no alert appears.
            return true;
        } catch (Exception ex) {
            //When there is an issue with upload, then just return false so the error box can be shown
            ErrorLogger.log(ex, "Load async all local receipts upload to repository upload error");
            return false;
        }
    }

    //Handler for UI thread
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Both the current count and the total are needed to build the message.
        if(values == null || values.length < 2){
            return;
        }
        dialog.setMessage(String.format("Uploading.. %1$s of %2$s",  values[0], values[1]));
    }

    /**
     * After completing background task dismiss the progress dialog so the alert box can come up afterwards
     * **/
    @Override
    protected void onPostExecute(Boolean success) {
        contextProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // dismiss the dialog after the upload
        try {
            this.dialog.dismiss();
        }catch (Exception ex){
            ErrorLogger.log(ex, "Settings async dismiss dialog box");
        }
        // false after any failed upload or exception; the alert text goes through the label
        // service under "claim.receipts", and its OK button only closes the alert.
        if(!success){
            AlertDialog.Builder alertDialogBuilder = AlertDialogUtil.build(contextProvider.getActivity());
            alertDialogBuilder.setMessage(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.alert_local_receipts_upload_failed)))
                    .setPositiveButton("OK", (dialog, id) -> {});
            alertDialogBuilder.show();
        }
    }
}
