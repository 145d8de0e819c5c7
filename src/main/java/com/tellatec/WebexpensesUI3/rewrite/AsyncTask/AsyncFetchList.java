/*
 * Fetches a list from the web service chosen by WbxWebServiceType and deserializes it through a
 * Gson TypeToken. While the call runs, a caller-supplied dialog message is shown and the screen is
 * held on. doInBackground wraps either the list or the exception message in an AsyncResultWrapper.
 * onPostExecute unwraps it into onAsyncTaskSuccess or onAsyncTaskFail on the delegate. hideDialog
 * is the cleanup step shared by normal completion and cancellation.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

/**
 * This returns any list info
 * @param <T> T
 */
public class AsyncFetchList<T> extends AsyncTask<String, Void, AsyncResultWrapper<ListDTOWsm<T>>> {

    private final ProgressDialog dialog;

    private final String dialogMessage;

    /**
     * Keeps the full ListDTOWsm<T> type available at runtime despite erasure, so fetchList can
     * deserialize into it.
     */
    private final TypeToken<ListDTOWsm<T>> typeToken;

    private final IAsyncContextActivityProvider contextActivityProvider;

    private final WbxWebServiceType wbxWebServiceType;

    private final AsyncTaskDelegate<String, ListDTOWsm<T>> resultCallback;

    public AsyncFetchList(IAsyncContextActivityProvider contextActivityProvider,
                          AsyncTaskDelegate<String, ListDTOWsm<T>> resultCallback,
                          WbxWebServiceType wbxWebServiceType,
                          String dialogMessage,
                          TypeToken<ListDTOWsm<T>> typeToken){
        this.contextActivityProvider = contextActivityProvider;
        this.resultCallback = resultCallback;
        this.wbxWebServiceType = wbxWebServiceType;
        this.typeToken = typeToken;
        this.dialog = AlertDialogUtil.CreateProgressDialog(contextActivityProvider.getActivity());
        this.dialogMessage = dialogMessage;
    }

    @Override
    protected void onPreExecute() {

        contextActivityProvider.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dialog.setMessage(this.dialogMessage);
        dialog.setCancelable(false);

        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Fetch SIP data async dialog show error");
        }
    }

    @Override
    protected AsyncResultWrapper<ListDTOWsm<T>> doInBackground(String... params) {

        try {

            // Only the first parameter is forwarded: execute("42", "x") sends "42", and execute()
            // sends null.
            ListDTOWsm<T> response =  new WSFetchAndUploadHelper().fetchList(
                    this.typeToken, this.wbxWebServiceType, (null != params && params.length > 0 ? params[0]:null));

            return new AsyncResultWrapper<>(response);

        } catch (Exception ex) {

            // The failure carries only the exception's message, which can itself be null for
            // exceptions created without one.
            return new AsyncResultWrapper<>(ex.getMessage());

        }

    }

    @Override
    protected void onPostExecute(AsyncResultWrapper<ListDTOWsm<T>> result) {
        super.onPostExecute(result);
        hideDialog();

        if(this.resultCallback != null){
            // The wrapper's failed flag alone picks which delegate method runs; a null delegate
            // skips both.
            if(result.isFailed()){
                this.resultCallback.onAsyncTaskFail(result.getFailMessage());
            }
            else {
                this.resultCallback.onAsyncTaskSuccess(result.getResult());
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, so the dialog and screen
     * flag are released here and the delegate is never called.
     */
    @Override
    protected void onCancelled() {
        hideDialog();
        super.onCancelled();
    }

    private void hideDialog(){
        // Dismiss only when showing, since show may have thrown in onPreExecute; the screen flag
        // is cleared either way.
        if(this.dialog != null && this.dialog.isShowing()){
            this.dialog.dismiss();
        }
        contextActivityProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
