/*
 * Saves a claim and its items to the server in the background, then brings the local database and
 * the screen in line with the result. doInBackground builds the upload form from the local claim
 * row and attaches any receipt guids and credit-card item ids to import. It uploads the form and
 * leaves the outcome in the message field. On "OK" it also updates local receipts and claim data,
 * and on "ERROR" it swaps in the server's translated error text. onPreExecute shows a progress
 * dialog, and the static instance lets UpdateProgressMessage append text to it from elsewhere.
 * onPostExecute closes the dialog and, from message and finishRoutePathEnum, navigates, refreshes,
 * finishes the activity or shows an alert.
 */
package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncTaskCompleteDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MessageTranslationService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ScreenCredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ImportItemToClaimFormWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.List;
import java.util.Map;

/**
 * This class is for manipulate data in Web, such as creating or editing a claim or claim item.
 * It also inserts/updates/deletes data in the local database
 */
public class LoadAsyncOfClaimSdiwDao extends AsyncTask<String, String, Void> {

    /**
     * Holds the task built most recently, since each constructor overwrites it;
     * UpdateProgressMessage sends progress text to whichever task that is. The task clears it
     * when it finishes.
     */
    private static LoadAsyncOfClaimSdiwDao instance;
    /**
     * Server response to the upload; it stays null when claimDbm or claimRowId is null, so message
     * stays "" and later becomes the connection error text.
     */
    private DateModelWsm dateModelWsm = null;
    /**
     * Outcome passed from doInBackground to onPostExecute: "OK", a translated server error, the
     * server's result text, or one of the fallback messages.
     */
    private String message = "";
    private IAsyncContextActivityProvider ctxProvider;
    private ClaimDbm claimDbm;
    private String claimRowId;
    private LoadAsyncOfClaimEditFetcher refreshFetcher;
    private IAsyncTaskCompleteDelegate taskCompleteAction;

    /**
     * Base dialog text; progress strings are appended to it, never replacing it.
     */
    private String savingClaimMessage;

    private final ProgressDialog dialog;
    /**
     * Boxed because the response value may be null, which is why onPostExecute checks for null
     * before unboxing.
     */
    private Boolean importAllCcButNoneFound;
    private final RoutePathEnum finishRoutePathEnum;
    private List<String> receiptGuids;
    private List<Long> creditCardItemsIds;

    /*create the progress dialog, keep the context activity used to upload the data*/
    public LoadAsyncOfClaimSdiwDao
            (IAsyncContextActivityProvider ctxProvider,
             ClaimDbm claimDbm,
             List<String> receiptGuids,
             String claimRowId,
             LoadAsyncOfClaimEditFetcher refreshFetcher,
             IAsyncTaskCompleteDelegate taskCompleteAction,
             RoutePathEnum finishRoutePathEnum,
             List<Long> creditCardItemsIds) {
        this.ctxProvider = ctxProvider;
        this.claimDbm = claimDbm;
        this.claimRowId = claimRowId;
        this.refreshFetcher = refreshFetcher;
        this.taskCompleteAction = taskCompleteAction;
        importAllCcButNoneFound = false;
        this.receiptGuids = receiptGuids;
        // Set before the dialog is built; a task created later takes over progress updates from
        // this one.
        instance = this;

        dialog = AlertDialogUtil.CreateProgressDialog(ctxProvider.getActivity());
        this.applyCustomLabel();
        this.finishRoutePathEnum = finishRoutePathEnum;
        this.creditCardItemsIds = creditCardItemsIds;
    }

    protected void onPreExecute() {
        dialog.setMessage(savingClaimMessage);
        dialog.setCancelable(false);

        // A failure to show the dialog is only logged and the save still runs; onProgressUpdate
        // then skips updates because the dialog is not showing.
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Load async of claim SDIW DAO show dialog box error");
        }
    }

    private void applyCustomLabel() {
        savingClaimMessage = new CustomLabelService()
                .applyStringLabel("claim.title", SubApp.getApp().getString(R.string.saving_claim));
    }

    /**
     * this is for update a message in progress dialog box when an action has fired
     */
    public static void UpdateProgressMessage(final String message) {

        if (instance != null) {
            instance.doMessageUpdate(message);
        }
    }

    private void doMessageUpdate(final String message) {

        // AsyncTask delivers this to onProgressUpdate on the UI thread, so callers on any thread
        // can change the dialog text.
        this.publishProgress(message);
    }

    public void onProgressUpdate(String... progress) {
        if (dialog.isShowing()) {
            // Only the first string is used, appended to the base text; for example "Saving claim"
            // plus " - uploading" shows "Saving claim - uploading".
            dialog.setMessage(savingClaimMessage + progress[0]);
        }
    }

    @Override
    protected Void doInBackground(String... Parms) {
        try {
            // Both the claim object and its local row id are needed; otherwise nothing is
            // uploaded.
            if (claimDbm != null && claimRowId != null) {
                ClaimsUdiwDao cDao = new ClaimsUdiwDao();
                ClaimAndClaimItemFormWsm cAndCiWsm = cDao.saveClaimAndClaimItemsInWeb(claimRowId);

                ImportItemToClaimFormWsm iicWsm = new ImportItemToClaimFormWsm();

                // Empty or null lists leave the import fields unset on the form rather than
                // sending empty lists.
                if (receiptGuids != null && !receiptGuids.isEmpty()) {
                    iicWsm.setReceiptGuids(receiptGuids);
                }

                if (creditCardItemsIds != null && !creditCardItemsIds.isEmpty()) {
                    iicWsm.setCreditCardItemIds(creditCardItemsIds);
                }

                cAndCiWsm.getClaimHeaderForm().setImportItemToClaimForm(iicWsm);

                WSFetchAndUploadHelper wscm = new WSFetchAndUploadHelper();
                dateModelWsm = wscm.saveClaimCiAndGetClaimId(cAndCiWsm);
            }

            if (dateModelWsm != null) {
                importAllCcButNoneFound = dateModelWsm.getImportAllCcButNoneFound();
            }

            if (dateModelWsm != null && dateModelWsm.getResult() != null) {
                message = dateModelWsm.getResult();
                if (message.equals("OK")) {
                    CompanySettingsDao companySettingsDao = new CompanySettingsDao();
                    // Local receipts are reconciled only when the company attaches receipts at
                    // claim level.
                    if (claimRowId != null && companySettingsDao.isCompanyReceiptAttachmentAtClaimLevel()) {
                        List<ReceiptDbm> arrOfReceipts = getCloudReceiptsClaim(claimRowId);
                        if (arrOfReceipts != null && arrOfReceipts.size() > 0) {
                            updateReceipts(arrOfReceipts);
                        }
                    }
                    new ClaimItemSdiwLocalDao().updateClaimAndClaimItemsWithWebData(dateModelWsm);
                } else if (message.equals("ERROR")) {
                    message = getErrorMessage(dateModelWsm.getMessages());
                    message = new MessageTranslationService()
                            .translate(message, errorCode -> {
                                if (MasterData.wantRefreshForErrorCode(errorCode)) {
                                    ScreenCredentialsSp.setIsSilentMasterDataRefreshRequired(true);
                                }
                            });
                }
            }
        } catch (Exception ex) {
            // An exception after "OK" was set replaces it with the generic error text, so the
            // success path is not taken. Any other message is kept as it was.
            ErrorLogger.log(ex, "Load async of claim SDIW DAO update error");
            if ("OK".equals(message)) {
                message = "Something went wrong.  Please try again.";
            }
        }

        // An empty message means no usable server result. For example, a null response leaves
        // message "" and this turns it into the connection error.
        if (message != null) {
            if (message.equals("")) {
                message = "Error connecting to server. Please retry.";
            }
        }

        return null;
    }

    protected void onPostExecute(Void unused) {
        Log.d("Claim SDIW", "ONPost");
        // Cleared only if no newer task has replaced it, so that task keeps its progress updates.
        if (instance == this) {
            instance = null;
        }

        dismissProgressDialog();
        if (message.equals("OK")) {
            // A set route replaces both the none-found alert and completeSuccess, and the method
            // returns after navigating.
            if (this.finishRoutePathEnum != null &&
                    this.finishRoutePathEnum != RoutePathEnum.NOT_SET) {
                if (this.finishRoutePathEnum == RoutePathEnum.DASHBOARD_IMPORT_TO_CLAIM) {
                    BackUtil.backToHome(this.ctxProvider.getActivity());
                } else if (this.finishRoutePathEnum == RoutePathEnum.RECEIPTS_IMPORT_TO_CLAIM) {
                    BackUtil.backToActivity(this.ctxProvider.getActivity(), this.finishRoutePathEnum);
                } else if (this.finishRoutePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
                    ClaimDao claimDao = new ClaimDao();
                    // The claim is read again from the local database, which the "OK" path has
                    // just updated, before the edit fetcher runs with it.
                    ClaimDbm claim = claimDao.getAClaimFromLocalDb(claimRowId);
                    LoadAsyncOfClaimEditFetcher f1 = new LoadAsyncOfClaimEditFetcher(claim, this.ctxProvider, "1", false, false, false, this.finishRoutePathEnum);
                    f1.execute();
                } else {
                    Activity activity = this.ctxProvider.getActivity();
                    // Opens the claim items screen for this claim, passing the route and whether
                    // it came from the dashboard claim item path.
                    Intent intent = new Intent(activity.getApplicationContext(), ExpClaimItemsAddEditActivity.class);
                    intent.putExtra("strSelectedClaimPk", claimRowId);
                    this.finishRoutePathEnum.toIntentExtra(intent);
                    intent.putExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), this.finishRoutePathEnum == RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM);

                    // Approver and accounts clerk ids are passed only when line-item approval is
                    // on.
                    if (CompanySettingsDao.isLineItemApproveEnabled()) {
                        intent.putExtra("claimApproverId", this.claimDbm.getApproverId());
                        intent.putExtra("claimAccountsClerkId", this.claimDbm.getAccountsClerkId());
                    }
                    activity.startActivity(intent);
                }
                return;
            }

            // The server reported that an import of all credit-card items found none; the alert's
            // OK button still runs completeSuccess.
            if (importAllCcButNoneFound != null && importAllCcButNoneFound) {
                displayAlertMessage(
                        SubApp.getApp().getString(R.string.claimant_claim_add_import_cc_none_found),
                        true
                );
            } else {
                completeSuccess();
            }
        } else {
            // For this error prefix the local claim is marked as no longer a draft and the user is
            // sent home.
            if (message.startsWith("EX-CL-1068")) {
                // claim has already been submitted .. can't edit
                handleAlreadySubmittedClaim();
                displaySubmittedAlertDialog();
            } else {
                // Any other error is shown, and its OK button finishes the activity.
                displayAlertMessage(message, false);
            }
        }
    }

    /**
     * With a refresh fetcher the screen stays open and is reloaded; without one the delegate is
     * told and the activity finishes. Either way the delegate is notified after the fetcher
     * starts, not after it ends.
     */
    private void completeSuccess() {
        if (refreshFetcher != null) {
            refreshFetcher.execute();

            if (taskCompleteAction != null) {
                taskCompleteAction.onAsyncTaskComplete();
            }
        } else {
            if (taskCompleteAction != null) {
                taskCompleteAction.onAsyncTaskComplete();
            }

            this.ctxProvider.getActivity().finish();
        }
    }

    private void dismissProgressDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            ErrorLogger.log(e, "Load async of claim SDIW DAO dismiss dialog box error");
        }
    }

    private void displayAlertMessage(String alertText, boolean completeSuccessOnOk) {
        AlertDialog.Builder builder =
                AlertDialogUtil.build(this.ctxProvider.getActivity());
        // Not cancelable, so the OK button is the only way out and its action always runs.
        builder.setCancelable(false);

        builder.setMessage(alertText);

        builder.setPositiveButton("OK", (dialog, which) -> {
            if (completeSuccessOnOk) {
                completeSuccess();
            } else {
                this.ctxProvider.getActivity().finish();
            }
        });

        builder.show();
    }

    /**
     * Returns "" when the map is null or has no non-empty "ERROR" list, and the generic text when
     * the first entry is null.
     */
    private String getErrorMessage(Map<String, List<String>> msgObj) {
        String strMessage = "";
        if (msgObj != null) {
            if (msgObj.get("ERROR") != null && msgObj.get("ERROR").size() > 0) {
                strMessage = msgObj.get("ERROR").get(0);
            }
        }

        if (strMessage == null) {
            strMessage = "Something went wrong.  Please try again.";
        }

        return strMessage;
    }

    private void updateReceipts(List<ReceiptDbm> arrOfReceipts) {
        ReceiptDbDao receiptDao = new ReceiptDbDao();
        for (ReceiptDbm object : arrOfReceipts) {
            // Rows flagged "1" for deletion are removed. Every other row is updated through a
            // fresh object that sets only the uploaded flag and the WEB source.
            if (object.getDeletion() != null &&
                    object.getDeletion().equalsIgnoreCase("1")) {
                receiptDao.deleteReceipt(object.getRowId());
            } else {
                ReceiptDbm receiptDbm = new ReceiptDbm();
                receiptDbm.setReceiptUploaded(true);
                receiptDbm.setResourceRootType(ReceiptSourceType.WEB);

                receiptDao.manipulateReceipt(receiptDbm, object.getRowId(), CrudOperation.UPDATE, null, null, null, null);
            }
        }
    }

    private List<ReceiptDbm> getCloudReceiptsClaim(String claimPk) {
        ReceiptDbDao receiptDao = new ReceiptDbDao();
        // Arguments are column and value pairs, picking type "1" receipts from the WEB source for
        // this claim; the last pair is unused.
        return receiptDao.getReceipts
                (
                        "claimpk",
                        claimPk,
                        "receipttype",
                        "1",
                        "resourceroottype",
                        ReceiptSourceType.WEB.getValue(),
                        null,
                        null
                );
    }

    private void handleAlreadySubmittedClaim() {
        // The draft state is changed only when there is a claim and a non-empty row id to write
        // to.
        if (claimDbm != null && claimRowId != null && !claimRowId.isEmpty()) {
            ClaimSdiwLocalDao claimWriteDao = new ClaimSdiwLocalDao();
            claimWriteDao.updateClaimDraft(claimDbm, claimRowId, false);
        }
    }

    private void displaySubmittedAlertDialog() {
        AlertDialog.Builder builder = AlertDialogUtil.build(this.ctxProvider.getActivity());
        builder.setMessage("Claim has already been submitted.");
        builder.setCancelable(false);

        // OK always returns to the home screen, because the claim can no longer be edited here.
        builder.setPositiveButton("OK", (dialog, which) -> BackUtil.backToHome(this.ctxProvider.getActivity()));

        builder.show();
    }
}
