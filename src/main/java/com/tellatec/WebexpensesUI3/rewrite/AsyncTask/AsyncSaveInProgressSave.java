/*
 * Saves an in-progress receipt form for one receipt through WsReceiptHelper in the background,
 * with a non-cancelable progress dialog shown and the screen kept on. The guid and form come from
 * the constructor, and the strings passed to execute are ignored. doInBackground turns the server
 * reply into an AsyncResultWrapper. onPostExecute then clears the UI state and passes either the
 * returned form or the whole failed wrapper to the optional delegate.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

public class AsyncSaveInProgressSave extends AsyncTask<String, Void, AsyncResultWrapper<ClaimItemFormWsm>> {
    private final ProgressDialog dialog;
    private final String receiptGuid;
    private final ClaimItemFormWsm claimItemFormWsm;
    private final AsyncTaskDelegate<AsyncResultWrapper<ClaimItemFormWsm>, ClaimItemFormWsm> onCompleteCallback;
    private final IAsyncContextActivityProvider activityProvider;

    public AsyncSaveInProgressSave(String receiptGuid, ClaimItemFormWsm claimItemFormWsm, AsyncTaskDelegate<AsyncResultWrapper<ClaimItemFormWsm>, ClaimItemFormWsm> onCompleteCallback, IAsyncContextActivityProvider activityProvider) {
        this.receiptGuid = receiptGuid;
        this.onCompleteCallback = onCompleteCallback;
        this.claimItemFormWsm = claimItemFormWsm;
        this.activityProvider = activityProvider;
        // The dialog is bound to the activity the provider returns at construction. The screen
        // flag is set on whatever activity it returns in onPreExecute and cleared on the one it
        // returns in onPostExecute.
        dialog = AlertDialogUtil.CreateProgressDialog(activityProvider.getActivity());
    }

    @Override
    protected void onPreExecute() {
        activityProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setMessage(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_SAVING_DATA)));
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex,"Save async SIP data show dialog error");
        }
    }

    @Override
    protected AsyncResultWrapper<ClaimItemFormWsm> doInBackground(String... param_) {
        try {
            DateModelWsm saveResult = new WsReceiptHelper().saveSipForm(receiptGuid, claimItemFormWsm);
            // A reply whose result is "error" in any letter case is a failure. Example: result
            // "ERROR" with messages {"ERROR": ["Date missing"]} gives a failed wrapper whose
            // message is "Date missing". A missing "ERROR" list, an empty list or an empty first
            // entry falls back to the localized generic saving error.
            if (saveResult != null && saveResult.getResult().equalsIgnoreCase("error")) {
                if (saveResult.getMessages() != null && saveResult.getMessages().size() > 0) {
                    if (saveResult.getMessages() != null && saveResult.getMessages().get("ERROR") != null && !saveResult.getMessages().get("ERROR").isEmpty()) {
                        if (saveResult.getMessages().get("ERROR").size() > 0 && saveResult.getMessages().get("ERROR").get(0) != null && !saveResult.getMessages().get("ERROR").get(0).isEmpty()) {
                            return new AsyncResultWrapper<>(saveResult.getMessages().get("ERROR").get(0));
                        }
                    }
                }
                return new AsyncResultWrapper<>(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_SAVING_ERROR)));
            } else if (saveResult != null && saveResult.getClaimItemEditForm() != null) {
                // Otherwise the edited form returned by the server becomes the success value.
                return new AsyncResultWrapper<>(saveResult.getClaimItemEditForm());
            } else {
                // A null reply, or one without a form, still counts as success, with a null form.
                // The cast selects the value constructor, since a bare null would be ambiguous
                // between the String and Exception overloads.
                return new AsyncResultWrapper<>((ClaimItemFormWsm) null);
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex, "Async save SIP record");
            // The exception travels inside the wrapper, so the fail callback can read it through
            // getException.
            return new AsyncResultWrapper<>(ex);
        }
    }

    @Override
    protected void onPostExecute(AsyncResultWrapper<ClaimItemFormWsm> result) {
        activityProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ErrorLogger.log(ex,"Save async SIP data dismiss dialog error");
            }
        }
        if (onCompleteCallback != null) {
            if (!result.isFailed()) {
                onCompleteCallback.onAsyncTaskSuccess(result.getResult());
            } else {
                // On failure the delegate receives the whole wrapper rather than just a message.
                onCompleteCallback.onAsyncTaskFail(result);
            }
        }
    }
}
