/*
 * Opens a claim for viewing by its id when the device is online, and otherwise shows the
 * no-connection alert.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallback;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;

public class ClaimViewerUtil {

    /**
     * A null id does nothing. Online, a ClaimDbm holding only the id is built and handed, with the
     * caller's providers, callback and flags, to LoadAsyncOfClaimEditFetcher, which runs
     * asynchronously. Offline, no task is started and only the alert is shown.
     */
    public static void loadClaimViewById(Long claimId, IAsyncContextProvider contextProvider, IAsyncContextActivityProvider activityProvider, ICallback callback, boolean isReimbursement, int submitterHandle, boolean isDirectSubmit) {
        if (claimId == null) {
            return;
        }

        if (BaseActivity.checkInternetConnection()) {
            ClaimDbm renderClaim = new ClaimDbm();
            renderClaim.setClaimId(claimId.toString());
            new LoadAsyncOfClaimEditFetcher(renderClaim,
                    contextProvider,
                    activityProvider,
                    callback,
                    isReimbursement,
                    submitterHandle,
                    isDirectSubmit, false).execute();
        } else {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
        }
    }
}
