/*
 * Deletes local receipts in the background, each as its image file plus its database row, while a
 * non-cancelable progress dialog counts through them. The receipts are either an explicit subset
 * given to the constructor or the unsaved local claimant receipts read from the database. Progress
 * travels from the worker loop through publishProgress to onProgressUpdate, which rewrites the
 * dialog text. On completion the screen flag is cleared, the dialog is dismissed and an optional
 * delegate is notified.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;

import java.io.File;
import java.util.List;

public class AsyncDeleteAllLocalReceipts extends AsyncTask<String, String, Boolean> {

    private final IAsyncContextActivityProvider contextProvider;
    private final Integer receiptCount;
    private final ProgressDialog dialog;
    private final List<ReceiptDbm> receiptSubsetDbms;
    private final IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate;
    private final String deleteProgressMessage;

    /**
     * Uses the plain progress prefix, no receipt subset and no completion delegate, so the task
     * deletes every unsaved local receipt and notifies nobody.
     */
    public AsyncDeleteAllLocalReceipts(IAsyncContextActivityProvider contextProvider, Integer receiptCount) {
        this.contextProvider = contextProvider;
        this.receiptCount = receiptCount;
        this.dialog = AlertDialogUtil.CreateProgressDialog(contextProvider.getActivity());
        receiptSubsetDbms = null;
        deleteProgressMessage = "Deleting.. ";
        asyncTaskCompleteDelegate = null;
    }

    public AsyncDeleteAllLocalReceipts(IAsyncContextActivityProvider contextProvider, Integer receiptCount, List<ReceiptDbm> receiptSubsetDbms, IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate) {
        this.contextProvider = contextProvider;
        this.receiptCount = receiptCount;
        this.dialog = AlertDialogUtil.CreateProgressDialog(contextProvider.getActivity());
        this.receiptSubsetDbms = receiptSubsetDbms;

        // Only a supplied subset gets the custom-labelled prefix, built by substituting the
        // claim.receipts label into the template.
        if(this.receiptSubsetDbms != null) {
            // a subset of custom-labelled receipt data is being deleted
            final CustomLabelService customLabelService = new CustomLabelService();
            final String strRceiptsLabel = customLabelService.applyStringLabel("claim.receipts", "Deleting unsaved local {claim.receipts}.. ");
            deleteProgressMessage = strRceiptsLabel;
        } else {
            deleteProgressMessage = "Deleting.. ";
        }

        this.asyncTaskCompleteDelegate = asyncTaskCompleteDelegate;
    }

    @Override
    protected void onPreExecute() {
        // keep the screen on while the receipts are being deleted
        contextProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The starting text uses the constructor's count, for example Deleting.. 0 of 5, while
        // later updates use the size of the list actually processed.
        dialog.setMessage(deleteProgressMessage + "0 of " + receiptCount);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "async delete all local receipts show dialog box");
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        final ReceiptDbDao receiptDbDao = new ReceiptDbDao();

        // retrieve unsaved state local receipts from the database (if a subset was not explicitly set)
        final List<ReceiptDbm> receiptDbms = receiptSubsetDbms != null ? receiptSubsetDbms : receiptDbDao.getLocalClaimantReceipts();

        // With nothing to delete, the loop is skipped, no progress is published and the dialog
        // keeps its starting text until onPostExecute.
        if (receiptDbms == null || receiptDbms.isEmpty()) return null;

        // delete each receipt picture and database entry for each receipt
        Integer progress = 0;

        for (ReceiptDbm receiptDbm : receiptDbms) {
            progress++;
            // Progress is sent as two strings, the 1-based position and the total; for the third
            // of ten receipts that is 3 and 10.
            super.publishProgress(progress.toString(), Integer.toString(receiptDbms.size()));

            final File receiptFile = new File(receiptDbm.getReceiptPath());

            // if the receipt could kindly be deleted, or the receipt file did not exist anyways
            if (!receiptFile.exists() || receiptFile.delete()) {
                // delete the receipt entry from the database
                receiptDbDao.deleteReceipt(receiptDbm.getRowId());

            }

        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // Ignores updates that are missing either the position or the total.
        if (values == null || values.length < 2) return;

        dialog.setMessage(String.format("%1$s%2$s of %3$s", deleteProgressMessage, values[0], values[1]));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // allow the screen to turn off again
        contextProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // terminate the progress indicator, as the task is completed
        try {
            dialog.dismiss();
        } catch (Exception e) {
            ErrorLogger.log(e, "async delete all local receipts dismiss dialog box");
        }

        if (asyncTaskCompleteDelegate != null) {
            asyncTaskCompleteDelegate.onAsyncTaskComplete();
        }
    }
}
