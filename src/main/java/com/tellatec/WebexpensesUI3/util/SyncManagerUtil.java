/*
 * Starts background sync of claims and receipts, either on demand or at startup, and routes the
 * results back. Static fields keep the last task of each kind, so a new one starts only when none
 * is reported running. Both entry points return without work when there is no internet connection.
 * On startup, draft sync errors are cleared first. Each task's outcome is then dispatched to the
 * handler as a Message: what is CLAIM or RECEIPT, and arg1 is 1 for success or 0 for failure, for
 * SyncStartupCallback to collect.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.ExpClaimsListActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSyncClaims;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSyncReceipts;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

import java.util.List;

public class SyncManagerUtil {

    /**
     * Message.what identifiers shared with SyncStartupCallback, which compares against them when
     * counting completed syncs.
     */
    public static int CLAIM = 0;
    public static int RECEIPT = 1;

    private static AsyncSyncClaims asyncSyncClaims;
    private static AsyncSyncReceipts asyncSyncReceipts;

    /**
     * Set by setRefresh; receives claim sync results when the calling activity is not an
     * ExpClaimsListActivity.
     */
    private static AsyncTaskDelegate asyncTaskDelegate;

    /**
     * On-demand sync: a claim failure shows an alert on the activity, while receipt results are
     * ignored.
     */
    public static void sync(final Activity activity, final Handler handler) {
        if (!BaseActivity.checkInternetConnection()) {
            return;
        }

        if (asyncSyncClaims == null || !asyncSyncClaims.isRunning()) {
            asyncSyncClaims = new AsyncSyncClaims(new AsyncTaskDelegate<List<String>, List<String>>() {
                @Override
                public void onAsyncTaskSuccess(List<String> result) {
                    syncClaimSuccess(activity, handler, result);
                }

                @Override
                public void onAsyncTaskFail(List<String> error) {
                    syncClaimFailed(activity);
                }
            });
            asyncSyncClaims.execute();
        }

        if (asyncSyncReceipts == null || !asyncSyncReceipts.isRunning()) {
            asyncSyncReceipts = new AsyncSyncReceipts(new AsyncTaskDelegate() {
                @Override
                public void onAsyncTaskSuccess(Object result) {
                }

                @Override
                public void onAsyncTaskFail(Object error) {

                }
            });
            asyncSyncReceipts.execute();
        }
    }

    /**
     * Returns false only when offline. If a task of either kind is already running, no new one
     * starts and this call dispatches no message for it, so a callback waiting for both results
     * sees only the other.
     */
    public static boolean syncAtStartup(final Activity activity, final Handler handler) {
        if (!BaseActivity.checkInternetConnection()) {
            return false;
        }

        // Both clears run on the calling thread and finish before either sync task starts.
        clearClaimSyncErrors();
        clearReceiptSyncErrors();

        if (asyncSyncClaims == null || !asyncSyncClaims.isRunning()) {
            asyncSyncClaims = new AsyncSyncClaims(new AsyncTaskDelegate<List<String>, List<String>>() {
                @Override
                public void onAsyncTaskSuccess(List<String> result) {
                    // dispatchMessage handles the message immediately on the thread running this
                    // callback rather than queueing it. The failure path here reports only through
                    // the handler, not through syncClaimFailed's alert.
                    handler.dispatchMessage(createMessage(CLAIM, true));
                    syncClaimSuccess(activity, handler, result);
                }

                @Override
                public void onAsyncTaskFail(List<String> error) {
                    handler.dispatchMessage(createMessage(CLAIM, false));
                }
            });
            asyncSyncClaims.execute();
        }

        if (asyncSyncReceipts == null || !asyncSyncReceipts.isRunning()) {
            asyncSyncReceipts = new AsyncSyncReceipts(new AsyncTaskDelegate() {
                @Override
                public void onAsyncTaskSuccess(Object result) {
                    handler.dispatchMessage(createMessage(RECEIPT, true));
                }

                @Override
                public void onAsyncTaskFail(Object error) {
                    handler.dispatchMessage(createMessage(RECEIPT, false));
                }
            });
            asyncSyncReceipts.execute();
        }

        return true;
    }

    public static void setRefresh(AsyncTaskDelegate callback) {
        asyncTaskDelegate = callback;
    }

    /**
     * Iterates through all of the claims the claimant has in draft and resets the sync error
     * field to no error.
     */
    private static void clearClaimSyncErrors() {
        ClaimDbDao getClaimsDbDao = new ClaimDbDao();
        List<ClaimDbm> claimDbms = getClaimsDbDao.getAllClaimantDraftClaims();
        for (ClaimDbm claim : claimDbms) {
            claim.setSyncError(0);
            String rowId = claim.getRowId();
            getClaimsDbDao.manipulateClaim(claim, rowId, CrudOperation.UPDATE);
        }
    }

    private static void clearReceiptSyncErrors() {
        ReceiptDbDao getReceiptsDbDao = new ReceiptDbDao();
        List<ReceiptDbm> receiptDbms = getReceiptsDbDao.getDraftReceipts();

        for(ReceiptDbm r : receiptDbms){
            r.setSyncError(0);
            String rowId = r.getRowId();
            getReceiptsDbDao.manipulateReceipt(r, rowId, CrudOperation.UPDATE, null, null, null, null);
        }
    }

    private static void syncClaimFailed(Activity activity) {
        // A finishing or destroyed activity can no longer host a dialog, so the alert is skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CustomLabelService labelService = new CustomLabelService();
        showMessage(activity, labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.user_claim_sync_delete)));
    }

    private static void syncClaimSuccess(final Activity activity, final Handler handler, final List<String> result) {
        // Nothing is forwarded for a null handler or a null or empty result; otherwise the update
        // is posted to the handler's thread.
        if (handler != null && result != null && result.size() != 0) {
            if (activity instanceof ExpClaimsListActivity) {
                handler.post(() -> ((ExpClaimsListActivity) activity).updateClaims(result));
            } else if (asyncTaskDelegate != null) {
                handler.post(() -> asyncTaskDelegate.onAsyncTaskSuccess(result));
            }
        }
    }

    private static void showMessage(Context context, String message) {
        AlertDialog.Builder builder = AlertDialogUtil.build(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialogInterface, i) -> {

        });
        builder.show();
    }

    private static Message createMessage(int identifier, boolean result) {
        Message msg = new Message();
        msg.what = identifier;
        // arg1 carries the outcome as 1 or 0, matching the arg1 == 0 failure test in
        // SyncStartupCallback.
        msg.arg1 = result ? 1 : 0;
        return msg;
    }
}
