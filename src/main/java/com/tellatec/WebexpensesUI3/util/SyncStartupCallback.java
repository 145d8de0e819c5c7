/*
 * Collects the claim and receipt outcomes sent by SyncManagerUtil.syncAtStartup, and shows one
 * alert once both have arrived and at least one has failed. The flags persist between messages
 * until reset(). A later run must call reset() first, or a single new message would be judged
 * against old results.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

public class SyncStartupCallback implements Handler.Callback {

    private CustomLabelService labelService;

    private Context context;
    private boolean claimSyncComplete;
    private boolean receiptSyncComplete;
    private boolean claimSyncFailed;
    private boolean receiptSyncFailed;

    public SyncStartupCallback(Context context) {
        labelService = new CustomLabelService();
        this.context = context;
        claimSyncComplete = false;
        receiptSyncComplete = false;
        claimSyncFailed = false;
        receiptSyncFailed = false;
    }

    public void reset() {
        claimSyncComplete = false;
        receiptSyncComplete = false;
        claimSyncFailed = false;
        receiptSyncFailed = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages with any other what value change no flag but still reach the check below.
        if (msg.what == SyncManagerUtil.CLAIM) {
            claimSyncComplete = true;
            claimSyncFailed = msg.arg1 == 0;
        } else if (msg.what == SyncManagerUtil.RECEIPT) {
            receiptSyncComplete = true;
            receiptSyncFailed = msg.arg1 == 0;
        }

        // For example, CLAIM with arg1 1 then RECEIPT with arg1 0 completes both with only the
        // receipt failed, which gives the receipt message.
        if (claimSyncComplete && receiptSyncComplete) {
            if (claimSyncFailed || receiptSyncFailed) {
                showSyncFailureMessage();
            }
        }
        return true;
    }

    private void showSyncFailureMessage() {
        String message = getFailureMessage();

        if (message == null || message.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = AlertDialogUtil.build(context);
        builder.setMessage(getFailureMessage());
        builder.setPositiveButton("OK", (dialogInterface, i) -> { });
        builder.show();
    }

    /**
     * Only called after a failure, so the final branch means only receipts failed. When both fail,
     * both label keys are applied to the combined string.
     */
    private String getFailureMessage() {
        if(claimSyncFailed && receiptSyncFailed){
            String message = SubApp.getApp().getString(R.string.user_claim_receipt_sync_delete);
            message = labelService.applyStringLabel("claim.title", message);
            message = labelService.applyStringLabel("claim.receipts", message);
            return message;
        }
        else if(claimSyncFailed){
            return labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.user_claim_sync_delete));
        }
        else{
            return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.user_receipt_sync_delete));
        }
    }
}
