package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;

import java.util.ArrayList;

/**
 * This class supports asynchronous method to update receipt to repository and
 * display settings message while execution is in progress
 * Class controls following:
 * 1.)Displays message when execution is in progress
 * 2.)Handles execution
 * 3.)Handles response
 *
 */
public class LoadAsyncOfReceiptsUpdateRepository extends AsyncTask<String,String,Void> {
    private final ProgressDialog dialog;
    private final IAsyncContextActivityProvider activityProvider;
    private final AsyncTaskDelegate<Activity, Activity> asyncTaskDelegate;
    private final ArrayList<ReceiptDbm> receiptDbms;
    private String uploadInProgressMessage;
    private boolean isClaim = false;
    private String id = null;

    /**
     * Constuctor initializing values for dialogbox, applying custom labels
     *
     * @param activityProvider
     * @param receiptDbms
     */
    public LoadAsyncOfReceiptsUpdateRepository(IAsyncContextActivityProvider activityProvider, ArrayList<ReceiptDbm> receiptDbms,
                                               AsyncTaskDelegate<Activity, Activity> asyncTaskDelegate) {
        this.receiptDbms = receiptDbms;
        this.activityProvider = activityProvider;
        this.asyncTaskDelegate = asyncTaskDelegate;
        this.dialog = AlertDialogUtil.CreateProgressDialog(activityProvider.getActivity());
        applyCustomLabel();
    }

    /**
     * With an id, receipts go to a claim or a claim item depending on isClaim. Without one, they
     * go to the user repository.
     */
    public LoadAsyncOfReceiptsUpdateRepository(IAsyncContextActivityProvider activityProvider, ArrayList<ReceiptDbm> receiptDbms,
                                               String id,boolean isClaim, AsyncTaskDelegate<Activity, Activity> asyncTaskDelegate)
    {
        this(activityProvider, receiptDbms, asyncTaskDelegate);
        this.id = id;
        this.isClaim = isClaim;
    }

    /**
     * Set/customise message displayed in Progress dialog box while saving
     */
    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();

        uploadInProgressMessage = customLabelService.
                applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipts_update_in_progress));
    }

    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask makes the background write
     * visible to the UI-thread callback.
     */
    Boolean boolReceiptUploadStatus = false;

    /**
     * This method calls updateReceipt method to update values to repository
     *
     * @param messages
     *
     * @return void
     */
    @Override
    protected Void doInBackground(final String... messages) {
        /*receipt is a collection of various class values such as receipt path,
         claimitemid agg*/
        ArrayList<ReceiptDbm> receipt = receiptDbms;

        // A null list skips the update, leaving the status false, so the delegate is told of
        // failure.
        if (receipt != null) {
            try {
                boolReceiptUploadStatus = updateReceipts(receipt);
            } catch (Exception ex) {
                // Any exception marks the run as failed instead of propagating from the background
                // thread.
                boolReceiptUploadStatus = false;
                ErrorLogger.log(ex, "Load async receipts upload to repository upload error");
            }
        }
        return null;
    }


    /**
     * This method is called before execution to display in progress message
     *
     * @return void
     */
    @Override
    protected void onPreExecute() {

        dialog.setMessage(uploadInProgressMessage);
        // Not cancelable, so the user cannot dismiss it while the update runs.
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async receipts upload to repository show dialog box error");
        }
    }

    /**
     * This method is called after execution. It notifies the delegate of success or
     * failure of the receipt update and dismisses the dialog.
     *
     * @param unused
     *
     * @return void
     */
    @Override
    protected void onPostExecute(final Void unused)
    {
        // The dialog is dismissed after the delegate is notified, on success and on failure.
        if(boolReceiptUploadStatus)
        {
            asyncTaskDelegate.onAsyncTaskSuccess(activityProvider.getActivity());

            if (dialog.isShowing()) dialog.dismiss();
        }
        else
        {
            asyncTaskDelegate.onAsyncTaskFail(activityProvider.getActivity());

            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    private Boolean updateReceipts(ArrayList<ReceiptDbm> listReceipts)
    {
        ReceiptsUpdateServiceManager receiptsWebServiceManager = new ReceiptsUpdateServiceManager();

        // Update receipt details in the claim, the claim item or the user repository
        if(id != null && isClaim) {
            return receiptsWebServiceManager.UpdateReceiptsClaim(listReceipts, id);
        }
        else if(id != null && !isClaim) {
            return receiptsWebServiceManager.UpdateReceiptsInClaimItem(listReceipts, id);
        } else {
            return receiptsWebServiceManager.UpdateReceiptsInUserRepository(listReceipts);
        }
    }
}
