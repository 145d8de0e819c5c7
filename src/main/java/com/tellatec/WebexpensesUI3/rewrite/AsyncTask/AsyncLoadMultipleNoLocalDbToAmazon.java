package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsUploadServiceManager;

/**
 * Uploads the given receipts to the user repository one at a time. The callback gets the same
 * array on success. It gets null on empty input, the first failed upload, or an exception.
 */
public class AsyncLoadMultipleNoLocalDbToAmazon extends AsyncTask<ReceiptDbm, String,ReceiptDbm[]> {
    private final IAsyncPostExecuteCallback<ReceiptDbm[]> postExecuteCallback;

    public AsyncLoadMultipleNoLocalDbToAmazon(IAsyncPostExecuteCallback<ReceiptDbm[]> postExecuteCallback) {
        this.postExecuteCallback = postExecuteCallback;
    }

    /**
     * upload Using ReceiptsUploadServiceManager
     */
    @Override
    protected ReceiptDbm[] doInBackground(ReceiptDbm... receipts) {
        //Upload each given receipt to the user repository
        try {
            if (receipts != null && receipts.length > 0) {
                ReceiptsUploadServiceManager receiptsUploadServiceManager = new ReceiptsUploadServiceManager();
                for (ReceiptDbm receiptDbm : receipts) {

                    // Null entries and receipts without a path are skipped but still returned.
                    if (receiptDbm != null && receiptDbm.getReceiptPath() != null) {
                        // A failure stops the remaining uploads. Earlier ones are not rolled back.
                        if(!receiptsUploadServiceManager.UploadReceiptsToUserRepository(receiptDbm,true)){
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
