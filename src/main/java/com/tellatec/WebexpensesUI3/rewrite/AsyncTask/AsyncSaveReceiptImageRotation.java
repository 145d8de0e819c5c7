/*
 * Saves a new rotation for a receipt image through WsReceiptHelper in the background, showing a
 * non-cancelable progress dialog and keeping the screen on while it runs. onPreExecute and
 * onPostExecute both go through showHideDialog, which shares one lazily created dialog. The
 * outcome reaches the delegate as a success or fail call, each with a null argument.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

public class AsyncSaveReceiptImageRotation extends AsyncTask<String, Void, Boolean> {


    private final String receiptGuid;
    private final int imageRotation;
    private final AsyncTaskDelegate onCompleteCallback;
    /**
     * Not final because showHideDialog creates it on first use.
     */
    private ProgressDialog dialog;
    private IAsyncContextActivityProvider activityProvider;


    public AsyncSaveReceiptImageRotation(IAsyncContextActivityProvider activityProvider, String receiptGuid, int imageRotation, AsyncTaskDelegate onCompleteCallback) {
        this.activityProvider = activityProvider;
        this.receiptGuid = receiptGuid;
        this.imageRotation = imageRotation;
        this.onCompleteCallback = onCompleteCallback;
    }

    protected void onPreExecute() {
        showHideDialog(activityProvider, true);
    }


    protected void onPostExecute(Boolean success) {
        // The delegate is told first, and the dialog is hidden and the screen flag cleared only
        // afterwards.
        if (success) {
            onCompleteCallback.onAsyncTaskSuccess(null);
        } else {
            onCompleteCallback.onAsyncTaskFail(null);
        }
        showHideDialog(activityProvider, false);
    }

    @Override
    protected Boolean doInBackground(String... param_) {
        try {
            // Input is checked before any request. A null or empty guid, or a rotation of 0 or
            // less, returns false without calling the server, so rotation 0 ends in
            // onAsyncTaskFail.
            if (receiptGuid != null && !receiptGuid.isEmpty() && imageRotation > 0) {
                WsReceiptHelper receiptHelper = new WsReceiptHelper();
                Object result = receiptHelper.saveReceiptImageRotation(receiptGuid, imageRotation);
                // Any non-null reply is taken as success, and its content is not inspected.
                if (result != null) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex,"Async save receipt image rotation error");
        }
        return false;
    }


    private void showHideDialog(IAsyncContextActivityProvider activityProvider, boolean show) {
        // The dialog is built on the first call, from onPreExecute, and the same instance is
        // dismissed in onPostExecute.
        if (dialog == null) {
            dialog = AlertDialogUtil.CreateProgressDialog(activityProvider.getActivity());
        }
        if (show) {
            activityProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dialog.setMessage(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_SAVING_IMAGE)));
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception ex) {
                ErrorLogger.log(ex,"Save async SIP data show dialog error");
            }
        } else {
            activityProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ErrorLogger.log(ex,"Save async SIP data dismiss dialog error");
                }
            }
        }
    }
}
