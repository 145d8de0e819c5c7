/*
 * Fetches a single object of type T from the web service chosen by WbxWebServiceType, deserialized
 * through a Gson TypeToken. While the call runs, a caller-supplied progress message is shown and
 * the screen is held on. The background step wraps either the object or the exception message in
 * an AsyncResultWrapper. On completion that wrapper becomes a success or failure call on the
 * delegate. hideDialog releases the dialog and screen flag on both completion and cancellation.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

/**
 * Async task to fetch an object from the server.
 */
public class AsyncFetchObject<T> extends AsyncTask<String, Void, AsyncResultWrapper<T>> {

    private final ProgressDialog dialog;

    private final String dialogMessage;

    /**
     * Preserves the runtime type of T for deserialization by fetchObject.
     */
    private final TypeToken<T> typeToken;

    private final IAsyncContextActivityProvider contextActivityProvider;

    private final WbxWebServiceType wbxWebServiceType;

    private final AsyncTaskDelegate<String, T> resultCallback;

    public AsyncFetchObject(IAsyncContextActivityProvider contextActivityProvider,
                            AsyncTaskDelegate<String, T> resultCallback,
                            WbxWebServiceType wbxWebServiceType,
                            String dialogMessage,
                            TypeToken<T> typeToken){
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
    protected AsyncResultWrapper<T> doInBackground(String... params) {

        try {

            // Only the first parameter is passed on, or null when none is given.
            T response =  new WSFetchAndUploadHelper().fetchObject(this.typeToken, this.wbxWebServiceType, (null != params && params.length > 0 ? params[0]:null));

            return new AsyncResultWrapper<>(response);

        } catch (Exception ex) {

            // Any exception is reduced to its message; the delegate never sees the exception
            // itself.
            return new AsyncResultWrapper<>(ex.getMessage());

        }

    }

    @Override
    protected void onPostExecute(AsyncResultWrapper<T> result) {
        super.onPostExecute(result);
        hideDialog();

        if(this.resultCallback != null){
            // isFailed decides the branch, so a successful call returning a null object still
            // reaches onAsyncTaskSuccess.
            if(result.isFailed()){
                this.resultCallback.onAsyncTaskFail(result.getFailMessage());
            }
            else {
                this.resultCallback.onAsyncTaskSuccess(result.getResult());
            }
        }
    }


    /**
     * Runs in place of onPostExecute after cancellation, so cleanup happens here and no delegate
     * method is invoked.
     */
    @Override
    protected void onCancelled() {
        hideDialog();
        super.onCancelled();
    }

    /**
     * The screen flag is cleared unconditionally, while the dialog is dismissed only if it
     * actually got shown.
     */
    private void hideDialog(){
        contextActivityProvider.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(this.dialog != null && this.dialog.isShowing()){
            this.dialog.dismiss();
        }
    }
}
