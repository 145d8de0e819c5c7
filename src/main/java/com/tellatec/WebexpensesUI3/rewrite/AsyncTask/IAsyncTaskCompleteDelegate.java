/*
 * No-argument callback that FetchClaimReceiptsFromS3Async calls only after a successful fetch.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

@FunctionalInterface
public interface IAsyncTaskCompleteDelegate {
    void onAsyncTaskComplete();
}
