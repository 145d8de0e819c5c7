/*
 * Sends a generic web service request in the background and returns the response as a T, showing a
 * non-cancelable progress dialog and keeping the screen on while it runs. The constructor builds
 * the dialog from the provider's activity and onPreExecute shows it. doInBackground wraps either
 * the result or the exception message in an AsyncResultWrapper. onPostExecute or onCancelled then
 * clears the screen flag and dialog before any callback runs.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

public class AsyncRequestForResponse<T> extends AsyncTask<Object, Void, AsyncResultWrapper<T>>  {

    private final ProgressDialog dialog;
    private final IAsyncContextActivityProvider contextActivityProvider;
    private final AsyncTaskDelegate<String, T> resultCallback;
    private final WbxWebServiceType wbxWebServiceType;
    /**
     * Carries the full generic type of T at runtime, which erasure would otherwise lose, so the
     * helper can build a T from the response.
     */
    private final TypeToken<T> returnTypeToken;

    public AsyncRequestForResponse(IAsyncContextActivityProvider contextActivityProvider, AsyncTaskDelegate<String, T> resultCallback, WbxWebServiceType wbxWebServiceType, TypeToken<T> returnTypeToken) {
        this.contextActivityProvider = contextActivityProvider;
        this.resultCallback = resultCallback;
        this.wbxWebServiceType = wbxWebServiceType;
        this.returnTypeToken = returnTypeToken;
        dialog = AlertDialogUtil.CreateProgressDialog(contextActivityProvider.getActivity());
    }

    @Override
    protected void onPreExecute() {
        contextActivityProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setMessage(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_FETCHING_DATA)));
        dialog.setCancelable(false);
        // A failure to show the dialog is only logged, and the request still runs.
        try {
            dialog.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex,"Fetch SIP data async dialog show error");
        }
    }

    @Override
    protected AsyncResultWrapper<T> doInBackground(Object... input) {
        try {
            // Only the first execute argument is sent as the payload. With no arguments, null is
            // sent.
            T result = new WSFetchAndUploadHelper().requestForResult(returnTypeToken, wbxWebServiceType, (input != null && input.length > 0) ? input[0] : null);
            return new AsyncResultWrapper<>(result);
        } catch (Exception ex) {
            // Failures keep only the message, so the callback receives a string, never the
            // exception itself.
            return new AsyncResultWrapper<>(ex.getMessage());
        }
    }

    @Override
    protected void onPostExecute(AsyncResultWrapper<T> result) {
        super.onPostExecute(result);
        hideDialog();
        if (resultCallback != null) {
            if (result.isFailed()) {
                resultCallback.onAsyncTaskFail(result.getFailMessage());
            } else {
                resultCallback.onAsyncTaskSuccess(result.getResult());
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask does not call onPostExecute after cancellation, so the screen flag and dialog
        // must also be cleared here.
        hideDialog();
        super.onCancelled();
    }

    private void hideDialog() {
        contextActivityProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
