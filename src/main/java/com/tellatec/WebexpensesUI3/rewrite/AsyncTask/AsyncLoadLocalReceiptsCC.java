package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsUploadServiceManager;

import java.util.Collections;

/**
 * Uploads the given receipts directly to one claim item, one at a time. The callback gets the same
 * array on success. It gets null on empty input, the first failed upload, or an exception.
 */
public class AsyncLoadLocalReceiptsCC extends AsyncTask<ReceiptDbm, String,ReceiptDbm[]> {
    private final IAsyncPostExecuteCallback<ReceiptDbm[]> postExecuteCallback;
    private final long claimItemId;

    public AsyncLoadLocalReceiptsCC(IAsyncPostExecuteCallback<ReceiptDbm[]> postExecuteCallback, long claimItemId) {
        this.postExecuteCallback = postExecuteCallback;
        this.claimItemId = claimItemId;
    }

    /**
     * upload Using ReceiptsUploadServiceManager
     */
    @Override
    protected ReceiptDbm[] doInBackground(ReceiptDbm... receipts) {
        //Upload each given receipt to the claim item
        try {
            if (receipts != null && receipts.length > 0) {
                ReceiptsUploadServiceManager receiptsUploadServiceManager = new ReceiptsUploadServiceManager();
                for (ReceiptDbm receiptDbm : receipts) {

                    // Null entries and receipts without a path are skipped but stay in the
                    // returned array.
                    if (receiptDbm != null && receiptDbm.getReceiptPath() != null) {
                        // Each receipt is sent in its own single-element list. A failure stops the
                        // rest, and earlier uploads stand.
                        if(!receiptsUploadServiceManager.UploadReceiptsToClaimItemBypassLocalDb(Collections.singletonList(receiptDbm),claimItemId)){
                            return null;
                        }
                    }
                }
                return receipts;
            }
            return null;
        } catch (Exception ex) {
            //When there is an issue with upload, then just return null so the caller can handle the failure
            ErrorLogger.log(ex, "Load async receipt upload to repository upload error");
            return null;
        }
    }

    /**
     * Pass the uploaded receipts, or null on failure, to the callback
     * **/
    @Override
    protected void onPostExecute(ReceiptDbm[] success) {
       // postExecuteCallback must be non-null because it is called without a check.
       postExecuteCallback.run(success);
    }

}
