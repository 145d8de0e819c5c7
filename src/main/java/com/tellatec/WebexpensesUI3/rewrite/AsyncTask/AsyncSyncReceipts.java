/*
 * Uploads each draft receipt that has a file path through the receipt upload service, on a
 * background thread. A successful upload deletes the local receipt row by its path. A failed
 * upload increments the receipt's sync error counter, saves the receipt and records it. post()
 * logs a summary and signals the delegate with a null payload, so callers learn only whether the
 * run failed.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsUploadServiceManager;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.util.ArrayList;
import java.util.List;

public class AsyncSyncReceipts extends AsyncSyncTask {

    private List<ReceiptDbm> failedReceipts = new ArrayList<>();

    public AsyncSyncReceipts(AsyncTaskDelegate asyncTaskDelegate) {
        super(asyncTaskDelegate);
    }

    @Override
    protected Boolean sync() {

        // Fetch Receipts from Database
        ReceiptDbDao receiptDbDao = new ReceiptDbDao();
        List<ReceiptDbm> receipts = receiptDbDao.getDraftReceipts();

        // A null list ends as a failed status in the base class, the same as an exception.
        if (receipts == null)
            return null;

        Log.d(SYNC_MANAGER_TAG, receipts.size() == 0 ? "No receipts to sync" : "Syncing " + receipts.size() + " receipts");

        // Upload receipts to the user repository
        boolean syncSuccess;
        ReceiptsUploadServiceManager receiptsUploadServiceManager = new ReceiptsUploadServiceManager();

        for (ReceiptDbm receipt : receipts) {
            // Null entries and receipts without a path are skipped and counted as neither success
            // nor failure.
            if (receipt != null && receipt.getReceiptPath() != null) {
                syncSuccess = receiptsUploadServiceManager.UploadReceiptsToUserRepository(receipt);

                // Sync success
                if (syncSuccess) {
                    // No need for receipt at this point anymore, delete from DB
                    receiptDbDao.deleteReceiptByPath(receipt.getReceiptPath());
                }
                // Sync error
                else {
                    // A null counter counts as zero, so null becomes 1 and 3 becomes 4.
                    int syncErrorLevel = receipt.getSyncError() != null ? receipt.getSyncError() : 0;
                    receipt.setSyncError(syncErrorLevel + 1);
                    receiptDbDao.manipulateReceipt(receipt, receipt.getRowId(), CrudOperation.UPDATE, null, null, null, null);
                    failedReceipts.add(receipt);
                }
            }
        }

        // True only when every attempted upload returned true.
        return failedReceipts.size() != 0 ? false : true;
    }

    @Override
    protected void post() {
        String postExecuteLoggerMessage = "Failed to sync receipts with " + failedReceipts.size() + " errors";
        // The default message is replaced only when no receipt failed: plain failure text for a
        // false status (null list or exception), success text otherwise. With one failure it stays
        // "Failed to sync receipts with 1 errors".
        if (!hasSucceeded && failedReceipts.size() == 0)
            postExecuteLoggerMessage = "Failed to sync receipts";

        if (hasSucceeded && failedReceipts.size() == 0)
            postExecuteLoggerMessage = "Receipts successfully synced";

        Log.d(SYNC_MANAGER_TAG, postExecuteLoggerMessage);

        if (asyncTaskDelegate != null) {
            if (!hasSucceeded)
                asyncTaskDelegate.onAsyncTaskFail(null);
            else
                asyncTaskDelegate.onAsyncTaskSuccess(null);
        }
    }

    @Override
    protected void pre() {

    }
}
