/*
 * Uploads each draft claim from the local database to the web service on a background thread and
 * records what happened to each one. For each claim, sync() builds the web form, uploads it and
 * reads the reply. On an "OK" reply it refreshes claim-level cloud receipts when the company
 * setting requires it, then writes the returned web data back locally. On an "ERROR" reply it
 * increments the claim's sync error counter and saves the claim. The lists filled during sync()
 * are read later by post() on the UI thread, which logs a summary and passes either the failed or
 * the successful row ids to the delegate.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.ClaimItemSdiwLocalDao;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.ClaimsUdiwDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.ArrayList;
import java.util.List;

public class AsyncSyncClaims extends AsyncSyncTask {

    /**
     * Filled only in sync() and read in post(). A claim whose reply is missing, or is neither "OK"
     * nor "ERROR", ends up in none of these lists.
     */
    private List<ClaimDbm> failedClaims = new ArrayList<>();
    private List<String> successfulClaimIds = new ArrayList<>();
    private List<String> failedClaimIds = new ArrayList<>();

    public AsyncSyncClaims(AsyncTaskDelegate asyncTaskDelegate) {
        super(asyncTaskDelegate);
    }

    @Override
    protected Boolean sync() throws Exception {

        // Fetch all claims
        ClaimDbDao claimDbDao = new ClaimDbDao();
        ClaimsUdiwDao claimsUdiwDao = new ClaimsUdiwDao();
        DateModelWsm parsedResult = new DateModelWsm();
        ClaimAndClaimItemFormWsm claimFormWs;

        // A null list makes sync() return null. The base class turns that into a failed status,
        // because assigning null to its primitive flag throws inside doInBackground's try.
        List<ClaimDbm> claims = claimDbDao.getAllClaimantDraftClaimsMinusErrors();

        if (claims == null)
            return null;

        Log.d(SYNC_MANAGER_TAG, claims.size() == 0 ? "No claims to sync" : "Syncing " + claims.size() + " claims");

        for (ClaimDbm claim : claims) {

            claimFormWs = claimsUdiwDao.saveClaimAndClaimItemsInWeb(claim.getRowId());
            // Reset for each claim so that a previous claim's reply is not reused when no web form
            // could be built.
            parsedResult = null;

            if (claimFormWs != null) {
                WSFetchAndUploadHelper wsFetchAndUploadHelper = new WSFetchAndUploadHelper();
                parsedResult = wsFetchAndUploadHelper.uploadClaimCiAndGetClaimId(claimFormWs);
            }

            if (parsedResult != null && parsedResult.getResult() != null) {

                // Sync success
                if (parsedResult.getResult().equals("OK")) {

                    // Update cloud receipts when receipts are attached at claim level, then store the web data locally
                    CompanySettingsDao dao = new CompanySettingsDao();

                    // Receipts are refreshed before the local update with web data, and only for a
                    // claim that has a row id.
                    if (claim.getRowId() != null && dao.isCompanyReceiptAttachmentAtClaimLevel()) {
                        List<ReceiptDbm> listCloudReceipts = claimsUdiwDao.getCloudReceiptsClaim(claim.getRowId());

                        if (listCloudReceipts != null && listCloudReceipts.size() > 0)
                            claimsUdiwDao.updateReceipts(listCloudReceipts);
                    }

                    ClaimItemSdiwLocalDao claimItemSdiwLocalDao = new ClaimItemSdiwLocalDao();
                    claimItemSdiwLocalDao.updateClaimAndClaimItemsWithWebData(parsedResult);

                    successfulClaimIds.add(claim.getRowId());
                }
                // Sync error
                else if (parsedResult.getResult().equals("ERROR")) {

                    // A null counter counts as zero, so the first error stores 1 and a claim
                    // already at 2 goes to 3.
                    int syncErrorLevel = claim.getSyncError() != null ? claim.getSyncError() : 0;
                    claim.setSyncError(syncErrorLevel + 1);
                    // Saved immediately, so the new counter is kept even if a later claim throws
                    // and ends the loop.
                    claimDbDao.manipulateClaim(claim, claim.getRowId(), CrudOperation.UPDATE);
                    failedClaims.add(claim);
                    failedClaimIds.add(claim.getRowId());
                }
            }
        }

        // True only when no claim answered "ERROR". An exception from any call propagates out and
        // becomes a false status in the base class, with the lists keeping whatever was added
        // before it.
        return failedClaims.size() != 0 ? false : true;
    }

    @Override
    protected void post() {
        // With two failed claims the message stays "Failed to sync claims with 2 errors". With no
        // failures it becomes the plain failure text when the status is false (null list or
        // exception), and the success text otherwise.
        String postExecuteLoggerMessage = "Failed to sync claims with " + failedClaims.size() + " errors";
        if (!hasSucceeded && failedClaims.size() == 0)
            postExecuteLoggerMessage = "Failed to sync claims";

        else if (failedClaims.size() == 0)
            postExecuteLoggerMessage = "Claims successfully synced";

        Log.d(SYNC_MANAGER_TAG, postExecuteLoggerMessage);

        if (asyncTaskDelegate != null) {
            // Failure passes only the ids that answered "ERROR", and success passes only the ids
            // that answered "OK".
            if (!hasSucceeded)
                asyncTaskDelegate.onAsyncTaskFail(failedClaimIds);
            else
                asyncTaskDelegate.onAsyncTaskSuccess(successfulClaimIds);
        }
    }

    @Override
    protected void pre() {

    }
}
