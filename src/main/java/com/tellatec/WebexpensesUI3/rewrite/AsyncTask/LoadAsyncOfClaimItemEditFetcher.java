/*
 * Fetches one claim item for editing on a background thread, then opens the item add/edit screen
 * on the local row the fetch reports. onPreExecute shows a modal progress dialog and
 * doInBackground stores the ParseAndCache result in a field. onPostExecute reads that field and
 * either navigates or shows an alert. When the status is not "OK" or no row id came back, the
 * status string itself is shown. A missing result becomes a connection error.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.ParseAndCache;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class LoadAsyncOfClaimItemEditFetcher extends AsyncTask<String, String, Void> {

    private  ClaimItemDbm objClaimItemDbm;
    private  ClaimDbm claimDbm;
    private  IAsyncContextProvider contextProvider;
    private  IAsyncContextActivityProvider activityProvider;
    private  ProgressDialog dialog;
    /**
     * Written in doInBackground and read in onPostExecute. It stays null when the fetch throws.
     */
    ParseAndCache objParseAndCache;
    String strUserRole ;
    private String fetchClaimItemMessage;

    /**
     * activityProvider must be non-null because the dialog is built from its activity. A
     * successful result also reads contextProvider, so both providers are needed for navigation.
     */
    public LoadAsyncOfClaimItemEditFetcher(ClaimItemDbm objClaimItemDbm, ClaimDbm claimDbm, IAsyncContextProvider contextProvider, IAsyncContextActivityProvider activityProvider, String pStrUserRole){
        this.objClaimItemDbm = objClaimItemDbm;
        this.claimDbm = claimDbm;
        this.contextProvider = contextProvider;
        this.dialog = AlertDialogUtil.CreateProgressDialog(activityProvider.getActivity());
        this.activityProvider = activityProvider;
        strUserRole = pStrUserRole;
        this.applyCustomLabel();
    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();
        fetchClaimItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.fetching_web_claim_item_Edit));
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(fetchClaimItemMessage);
        dialog.setCancelable(false);
        try {
            dialog.show();
            objParseAndCache = null;
        }catch(Exception e){
            ErrorLogger.log(e, "Load async claim item edit show dialog box error");
        }
    }
    @Override
    protected Void doInBackground(String... strings) {
        try {
            WSFetchAndUploadHelper wsFetchAndUploadHelper = new WSFetchAndUploadHelper();
            // Exceptions are logged and leave the result null, which onPostExecute reports as a
            // connection error.
            objParseAndCache = wsFetchAndUploadHelper.fetchAndParseClaimItemEdit(objClaimItemDbm, strUserRole);
        } catch (Exception e) {
            ErrorLogger.log(e, "Load async claim item edit fetch error");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void ignoredVoid) {
        // Success needs a status equal to "OK" ignoring case and a non-empty inserted row id. For
        // example, status "OK" with row id "" fails here, and the next branch shows "OK" as the
        // alert text.
        if (objParseAndCache != null && objParseAndCache.getParseAndCacheStatus() != null && objParseAndCache.getParseAndCacheStatus().equalsIgnoreCase("OK") && objParseAndCache.getInsertedRowId() != null && objParseAndCache.getInsertedRowId().length() > 0){
            dismissProgressDialog();
           navigateToClaimItemAddEditActivity(objParseAndCache.getInsertedRowId(), strUserRole);
        }else if(objParseAndCache != null && objParseAndCache.getParseAndCacheStatus() != null){
            dismissProgressDialog();
            displayAlertMessage(objParseAndCache.getParseAndCacheStatus());
        } else {
            dismissProgressDialog();
            displayAlertMessage("Error connecting to server. Please retry.");
        }
    }

    /**
     * Opens the editor only when the source item has a row id and a claim pk and a new row id
     * exists; otherwise nothing happens. The claim pk comes from the source item, while the item
     * pk is the newly stored row.
     */
    private void navigateToClaimItemAddEditActivity(String fetchCompletedClaimItemPk, String strUserRole) {
        if (objClaimItemDbm != null && objClaimItemDbm.getRowId() != null && objClaimItemDbm.getClaimPk() != null && fetchCompletedClaimItemPk != null  ) {
            // Role "2" opens the same screen with readOnly "1"; other roles leave readOnly unset.
            if(strUserRole.equals("2")){
                Intent intent = new Intent(contextProvider.getContext(), ExpClaimItemsAddEditActivity.class);
                intent.putExtra("strSelectedClaimPk", objClaimItemDbm.getClaimPk());
                intent.putExtra("strSelectedClaimItemPk", fetchCompletedClaimItemPk);
                // Approver and accounts clerk ids from the parent claim are passed only when
                // line-item approval is enabled. Only then is claimDbm read.
                if(CompanySettingsDao.isLineItemApproveEnabled()){
                    intent.putExtra("claimApproverId", claimDbm.getApproverId());
                    intent.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
                }
                intent.putExtra("readOnly", "1");
                activityProvider.getActivity().startActivity(intent);
            }else {
                Intent intent = new Intent(contextProvider.getContext(), ExpClaimItemsAddEditActivity.class);
                intent.putExtra("strSelectedClaimPk", objClaimItemDbm.getClaimPk());
                intent.putExtra("strSelectedClaimItemPk", fetchCompletedClaimItemPk);
                if(CompanySettingsDao.isLineItemApproveEnabled()){
                    intent.putExtra("claimApproverId", claimDbm.getApproverId());
                    intent.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
                }
                activityProvider.getActivity().startActivity(intent);
            }
        }
    }

    private void dismissProgressDialog() {
        try {
            dialog.dismiss();
        }catch(Exception e){
            ErrorLogger.log(e, "Load async claim item edit dismiss dialog box error");
        }
    }

    /**
     * Built on the activity, non-cancelable, with one OK button whose listener does nothing beyond
     * closing.
     */
    private void displayAlertMessage(String message){
        androidx.appcompat.app.AlertDialog.Builder builderfetchCompletedClaimItemPk = AlertDialogUtil.build(activityProvider.getActivity());
        builderfetchCompletedClaimItemPk.setCancelable(false);
        builderfetchCompletedClaimItemPk.setMessage(message);
        DialogInterface.OnClickListener objDialogInterfaceOnClickListener = (dialog, which) -> {};
        builderfetchCompletedClaimItemPk.setPositiveButton("OK", objDialogInterfaceOnClickListener);
        builderfetchCompletedClaimItemPk.show();
    }
}
