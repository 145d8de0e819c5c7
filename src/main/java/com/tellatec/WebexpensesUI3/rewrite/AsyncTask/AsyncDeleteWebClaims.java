/*
 * Deletes a set of claims on the server in the background, then hands the server's ListViewWsm
 * reply to a callback. While the request runs, a non-cancellable progress dialog is shown and the
 * screen is kept awake. The claim id list decides everything: when it is null or empty, no dialog
 * is shown, no request is made and a synthetic "OK" reply is passed on. A request exception is
 * turned into an "ERROR" reply carrying one labelled message, so failures reach the callback as
 * data rather than as an exception.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.ArrayList;
import java.util.List;

public class AsyncDeleteWebClaims extends AsyncTask<String, String, ListViewWsm> {

    private final ProgressDialog dialog;
    private final IAsyncContextActivityProvider contextActivity;

    private final IAsyncPostExecuteCallback<ListViewWsm> onCompleteCallback;

    private final List<Long> selectedClaimIds;

    private final CustomLabelService labelService;

    public AsyncDeleteWebClaims(IAsyncContextActivityProvider context,
                                List<Long> selectedClaimIds,
                                IAsyncPostExecuteCallback<ListViewWsm> onCompleteCallback) {

        labelService = new CustomLabelService();
        this.contextActivity = context;
        this.selectedClaimIds = selectedClaimIds;
        this.onCompleteCallback = onCompleteCallback;
        // The dialog is built eagerly from the provider's activity, so that activity must already
        // exist when the task is constructed.
        this.dialog = AlertDialogUtil.CreateProgressDialog(context.getActivity());
    }

    @Override
    protected void onPreExecute() {
        // The same non-empty check guards all three stages. The keep-screen-on flag added here is
        // cleared only under the matching check in onPostExecute, so the two checks must stay in
        // step.
        if(selectedClaimIds != null && selectedClaimIds.size() > 0)
        {
            contextActivity.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            dialog.setMessage(labelService.applyStringLabel("claim.title",
                    SubApp.getApp().getString(R.string.claim_delete_web_message)));
            dialog.setCancelable(false);
            // Showing can throw when the activity window is no longer usable; the error is only
            // logged and the deletion still runs.
            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Settings async show dialog box");
            }
        }
    }

    @Override
    protected ListViewWsm doInBackground(String... param) {

        ListViewWsm response;

        // With ids = [] the server is skipped entirely and the reply is "OK" with no error list
        // set.
        if(selectedClaimIds != null && selectedClaimIds.size() > 0)
        {
            try {
                response = new WSFetchAndUploadHelper().deleteWebClaim(selectedClaimIds);

            } catch (Exception ex) {
                Log.e("LoadAsyncMileageRate", "Error getting the mileage rates", ex);

                // Any exception from the request becomes a reply whose result is "ERROR" and whose
                // error list holds the labelled delete-failed text for display.
                response = new ListViewWsm();
                response.setResult("ERROR");

                response.setErrorMsgs(new ArrayList<String>());
                response.getErrorMsgs().add(labelService.applyStringLabel("claim.title",
                        SubApp.getApp().getString(R.string.claim_delete_failed_at_server)));

            }
        }
        else
        {
            response = new ListViewWsm();
            response.setResult("OK");
        }

        return response;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPostExecute(ListViewWsm result) {
        if(selectedClaimIds != null && selectedClaimIds.size() > 0)
        {
            contextActivity.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e, "Settings async dismiss dialog box");
            }
        }

        // Runs after the dialog is dismissed, and passes the reply through unchanged; a null
        // callback simply drops it.
        if(onCompleteCallback != null)
        {
            onCompleteCallback.run(result);
        }
    }
}
