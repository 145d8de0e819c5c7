/*
 * Resolves the full-size image location for receipts on a background thread and hands it to a
 * callback on the main thread. The two flags and the id given at construction choose one of three
 * sources: the receipt repository, a claim header or a claim item. doInBackground walks the
 * receipts in order and keeps only the last one's result. It checks for cancellation before and
 * after each fetch and also passes a cancellation check into each fetch. Errors are logged, and
 * whatever value was reached so far is returned.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;

public class LoadAsyncFetchReceiptFullImage extends AsyncTask<Receipt, Void, String> {

    /**
     * Receives the URL on the main thread; it is not called after cancellation, since AsyncTask
     * then runs onCancelled instead of onPostExecute.
     */
    private final AsyncCallback<String> asyncPostExecuteCallback;
    private boolean claimHeader;
    private boolean claimItem;
    private String claimOrItemId;

    public LoadAsyncFetchReceiptFullImage(AsyncCallback<String> asyncPostExecuteCallback, boolean claimHeader, boolean claimItem, String claimOrItemId) {
        this.asyncPostExecuteCallback = asyncPostExecuteCallback;
        this.claimHeader = claimHeader;
        this.claimItem = claimItem;
        this.claimOrItemId = claimOrItemId;
    }

    @Override
    protected String doInBackground(Receipt... args) {
        AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();
        String fullImageUrl = "";

        try {
            if (args == null) {
                // We dont have any receipts.
                return fullImageUrl;
            }

            // Modes are chosen in priority order: both flags false means repository, and no id is
            // needed; claimHeader with an id means claim; claimItem with an id means claim item.
            // With both flags true and an id, claim wins. With a flag set but a null id, no mode
            // applies and an empty string is returned.
            final boolean isRepository = this.claimHeader == false && this.claimItem == false;
            final boolean isClaim = isRepository == false && this.claimHeader == true && this.claimOrItemId != null;
            final boolean isClaimItem = isRepository == false && isClaim == false && this.claimItem == true && this.claimOrItemId != null;

            if (isRepository == false && isClaim == false && isClaimItem == false) {
                // We dont know what to get.
                return fullImageUrl;
            }

            // Each pass overwrites fullImageUrl, so with two receipts the second one's URL is the
            // result.
            for (Receipt receipt : args) {
                if (isCancelled()) {
                    // We dont need to do anything more
                    return null;
                }

                if (isRepository) {
                    fullImageUrl = amazonReceiptsUtil.fetchFullImageForRepository(
                            receipt.getReceiptDbm().getReceiptName(),
                            () -> this.isCancelled());
                } else if (isClaim) {
                    fullImageUrl = amazonReceiptsUtil.fetchFullImageForClaim(
                            receipt.getReceiptDbm().getReceiptName(),
                            this.claimOrItemId,
                            () -> this.isCancelled());
                } else if (receipt.isUseReceiptPathForFullUrl()) {
                    // Reached only in claim-item mode: the stored path is used as is, without a
                    // fetch.
                    fullImageUrl = receipt.getReceiptDbm().getReceiptPath();
                } else {
                    fullImageUrl = amazonReceiptsUtil.fetchFullImageForClaimItem(
                            receipt.getReceiptDbm().getReceiptName(),
                            this.claimOrItemId,
                            () -> this.isCancelled());
                }

                if (isCancelled()) {
                    // We dont need to do anything more
                    return null;
                }
            }

        } catch (Throwable e) {
            // A failure on any receipt ends the loop; the result is then empty or the previous
            // receipt's URL.
            ErrorLogger.log(e, "Async fetch full receipt image");
        }

        return fullImageUrl;

    }

    @Override
    protected void onPostExecute(final String fullImageUrl) {
        this.asyncPostExecuteCallback.onResult(fullImageUrl);
    }
}
