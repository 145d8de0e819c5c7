/*
 * Fetches one claim from the web service on a background thread, optionally parses and stores it
 * locally, then opens the screen that fits the user's role and the claim's state. onPreExecute
 * shows a modal progress dialog. doInBackground fills the shared message field from the
 * parse-and-cache step and returns the fetched claim, and onPostExecute reads both. A non-blank
 * message other than "OK" is treated as an error. Three constructors choose the context source and
 * whether status routing applies, which decides between the history, approval, claimant-list,
 * message and home screens.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.ApprovalsClaimItemsActivity;
import com.tellatec.WebexpensesUI3.ExpClaimClaimItemsListActivity;
import com.tellatec.WebexpensesUI3.HistoryClaimItemsActivity;
import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.MessagesScreenActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallback;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.ClaimStatusEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.ClaimWsmfc;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class LoadAsyncOfClaimEditFetcher extends AsyncTask<String, String, Claim> {

    private ProgressDialog dialog;
    /**
     * Result of parseAndCacheClaimEdit. It stays empty when that step is skipped or the fetch
     * throws. onPostExecute treats empty or "OK" as a pass and any other non-blank text as an
     * error to show.
     */
    private String message = "";
    private ClaimDbm claimDbm;
    /**
     * onPostExecute does anything only if at least one of these two providers is set. When both
     * are set, the context provider's context is used.
     */
    IAsyncContextProvider contextProvider;
    IAsyncContextActivityProvider activityProvider;
    /**
     * Role code: "1" routes to the claimant list and "2" to approvals. "2" also turns on approver
     * view in the constructors that take a role.
     */
    String userRole;
    private String fetchClaimMessage;
    private String savingClaimItemMessage;
    boolean isClaimantJourney;
    private boolean isApproverView;
    boolean isDataSync;
    private boolean isStatusRouting;
    /**
     * Expected status key, compared as a string with the fetched claim's key before approvals
     * open. Only the status-routing constructor sets it; otherwise it stays 0.
     */
    private int claimStatusId = 0;
    /**
     * When null, an error message sends the user to the home screen. When set, this callback runs
     * instead.
     */
    private ICallback claimDeletedCallback;
    private boolean isFromPushNotification;
    private boolean isFromClaimItemImport;
    private boolean isFromRecentClaim;
    private RoutePathEnum routePathEnum;

    /**
     * Activity-provider constructor without status routing. Role "2" means approver view. The
     * progress dialog is built on the activity.
     */
    public LoadAsyncOfClaimEditFetcher(ClaimDbm claimDbm, IAsyncContextActivityProvider activityProvider, String userRole, boolean isClaimantJourney, boolean isFromClaimItemImport, boolean isFromRecentClaim, RoutePathEnum routePathEnum){
        this.claimDbm = claimDbm;
        this.activityProvider = activityProvider;
        // The activity provider must be non-null here because the dialog is built from its
        // activity. contextProvider stays null, so intents and alerts later fall back to the
        // activity's application context.
        this.dialog = AlertDialogUtil.CreateProgressDialog(this.activityProvider.getActivity());
        this.userRole = userRole;
        this.isApproverView = "2".equals(userRole);
        this.isClaimantJourney = isClaimantJourney;
        // Must run after isClaimantJourney is assigned, because that flag decides which of the two
        // dialog texts is loaded.
        this.applyCustomLabel();
        this.isDataSync = false;
        this.isStatusRouting = false;
        this.claimDeletedCallback = null;
        this.isFromClaimItemImport = isFromClaimItemImport;
        this.isFromRecentClaim = isFromRecentClaim;
        this.routePathEnum = routePathEnum;
    }

    /**
     * Status-routing constructor. The role is derived from the approver flag ("2" or "1") and
     * claimant journey is forced off, so the fetch text is used. routePathEnum is left null.
     */
    public LoadAsyncOfClaimEditFetcher(ClaimDbm claimDbm, IAsyncContextProvider contextProvider, IAsyncContextActivityProvider activityProvider, ICallback claimDeletedCallback, boolean isApproverView, int claimStatusId, boolean isFromPushNotification, boolean isFromClaimItemImport){
        this.claimDbm = claimDbm;
        this.contextProvider = contextProvider;
        this.activityProvider = activityProvider;
        this.dialog = AlertDialogUtil.CreateProgressDialog(this.activityProvider.getActivity());
        this.userRole = isApproverView ? "2" : "1";
        this.isApproverView = isApproverView;
        this.isClaimantJourney = false;
        this.applyCustomLabel();
        this.isDataSync = isApproverView;
        this.isStatusRouting = true;
        this.claimStatusId = claimStatusId;
        this.claimDeletedCallback = claimDeletedCallback;
        this.isFromPushNotification = isFromPushNotification;
        this.isFromClaimItemImport = isFromClaimItemImport;
        this.isFromRecentClaim = false;
    }

    /**
     * Context-provider variant: the dialog is built from the given context and activityProvider
     * stays null. Otherwise it matches the activity-provider constructor.
     */
    public LoadAsyncOfClaimEditFetcher( ClaimDbm claimDbm, IAsyncContextProvider contextProvider, String userRole, boolean isClaimantJourney, boolean isFromClaimItemImport, boolean isFromRecentClaim, RoutePathEnum routePathEnum){
        this.claimDbm = claimDbm;
        this.contextProvider = contextProvider;
        this.dialog = AlertDialogUtil.CreateProgressDialog(contextProvider.getContext());
        this.userRole = userRole;
        this.isApproverView = "2".equals(userRole);
        this.isClaimantJourney = isClaimantJourney;
        this.applyCustomLabel();
        this.isDataSync = false;
        this.isStatusRouting = false;
        this.claimDeletedCallback = null;
        this.isFromClaimItemImport = isFromClaimItemImport;
        this.isFromRecentClaim = isFromRecentClaim;
        this.routePathEnum = routePathEnum;
    }

    /**
     * Loads only the text that onPreExecute will use, with the claim.title custom label applied;
     * the other message field stays null.
     */
    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();
        if(! isClaimantJourney) {
            fetchClaimMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.exp_c_list_fetching_web_claim_Edit));
        } else {
            savingClaimItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.saving_claim_item));
        }
    }

    @Override
    protected void onPreExecute() {
        if(! isClaimantJourney) {
            dialog.setMessage(fetchClaimMessage);
        } else {
            dialog.setMessage(savingClaimItemMessage);
        }
        dialog.setCancelable(false);
        // The dialog is non-cancelable, so the user waits for the result. If show fails, the error
        // is logged and the fetch still runs.
        try {
            dialog.show();
        }catch(Exception e){
            ErrorLogger.log(e, "Load async claim edit show dialog box error");
        }
    }

    /**
     * True only for a status-routed, non-approver open of a claim whose result is "OK" and whose
     * status is not OPEN, REJECTACCOUNTS or REJECTAPPROVER. Such a claim skips parse-and-cache and
     * opens in history.
     */
    private boolean isClaimHistoryView(Claim claim) {
        return isStatusRouting && !isApproverView && claim != null && "OK".equals(claim.getResult()) && !isClaimStatusKeyClaimantEditable(claim.getClaimStatusKey());
    }

    /**
     * Any key other than these three, including null, gives false.
     */
    private boolean isClaimStatusKeyClaimantEditable(String claimStatusKey) {
        return ClaimStatusEnum.OPEN.getStatusKey().equals(claimStatusKey) || ClaimStatusEnum.REJECTACCOUNTS.getStatusKey().equals(claimStatusKey) || ClaimStatusEnum.REJECTAPPROVER.getStatusKey().equals(claimStatusKey);
    }

    @Override
    protected Claim doInBackground(String... strings) {
        try {
            // Any exception from the fetch or the parse is logged and null is returned.
            // onPostExecute then reports a connection error, because message is still empty.
            Claim claim = new WSFetchAndUploadHelper().fetchAndParseClaimEdit(claimDbm, isApproverView);
            // The history view skips parsing, so message stays empty and later counts as a pass.
            if (! isClaimHistoryView(claim)) {
                message = new ClaimWsmfc().parseAndCacheClaimEdit(claim, userRole, claimDbm);
            }
            return claim;
        } catch (Exception e) {
            ErrorLogger.log(e, "Load async claim edit fetch error");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Claim claim) {
        // If neither provider is set, this method does nothing.
        if(contextProvider != null || activityProvider != null){
            Context context;
            if(contextProvider != null) {
                context = contextProvider.getContext();
            } else {
                context = activityProvider.getActivity().getApplicationContext();
            }
            // For example, a message of "" or "OK" falls through to the success branch. Any other
            // non-blank text is shown, and the user is sent home or the deleted callback runs.
            if(message != null && !message.trim().isEmpty() && !"OK".equals(message)){
                dismissProgressDialog();
                displayAlertDialog(message);
                if(claimDeletedCallback == null){ //Navigate to home screen.
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else{
                    claimDeletedCallback.run();
                }
            } else {
                // A null claim counts as a failure, and so does a null message with a non-"OK"
                // server result. An empty message from a skipped parse does not.
                if(claim == null || (message == null && !"OK".equals(claim.getResult()))){
                    dismissProgressDialog();
                    displayAlertDialog("Error connecting to server. Please retry.");
                } else {
                    ClaimDbDao claimDbDao = new ClaimDbDao();
                    // Re-reads the stored claim row by its claim id, so routing uses the local row
                    // id and status. This local shadows the field of the same name.
                    ClaimDbm claimDbm = claimDbDao.getAClaimByWhere("si_claimid", this.claimDbm.getClaimId());
                    if (isClaimHistoryView(claim)) {
                        Intent intent = new Intent(context, HistoryClaimItemsActivity.class);
                        intent.putExtra("claim", claim);
                        intent.putExtra("isNotification", isStatusRouting);
                        intent.putExtra("isFromPushNotification", isFromPushNotification);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dismissProgressDialog();
                        context.startActivity(intent);
                    } else if (isStatusRouting && isApproverView) {
                        //check whether the claim status is still the expected one
                        if (claimDbm != null && claim.getClaimStatusKey().equals(String.valueOf(this.claimStatusId))) {
                            // Reached only when the local row exists and the fetched key equals
                            // claimStatusId as a string; for example, 3 matches "3". Otherwise the
                            // else opens the message screen with the fetched key.
                            Intent intent = new Intent(context, ApprovalsClaimItemsActivity.class);
                            intent.putExtra("starter", 4);
                            intent.putExtra("strSelectedApprover", claimDbm.getRowId());
                            intent.putExtra("isFromPushNotification", isFromPushNotification);
                            intent.putExtra("isNotification", isStatusRouting);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dismissProgressDialog();
                            context.startActivity(intent);
                        } else {
                            //show the claim-unavailable message screen
                            Intent intent = new Intent(context, MessagesScreenActivity.class);
                            intent.putExtra("showClaimUnavailableToast", claim.getClaimStatusKey());
                            intent.putExtra("isNotification", isStatusRouting);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dismissProgressDialog();
                            context.startActivity(intent);
                        }
                    } else {
                        // Skipped when the local row or its row id is missing, and for claim item
                        // imports; the import case goes home further down instead.
                        if (claimDbm != null && claimDbm.getRowId() != null && !this.isFromClaimItemImport) {
                            if(userRole.equalsIgnoreCase("1")){  //if logged in as an expense claimant
                                Intent intent = new Intent(context, ExpClaimClaimItemsListActivity.class);
                                intent.putExtra("starter", 1);
                                intent.putExtra("strSelectedClaimPk", claimDbm.getRowId());
                                intent.putExtra("isNotification", isStatusRouting);
                                intent.putExtra("isFromPushNotification", isFromPushNotification);
                                intent.putExtra("isFromRecentClaim",isFromRecentClaim);
                                intent.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), isClaimantJourney);
                                // Forwards the IMPORT_CC_ITEM route marker only when that route
                                // was passed to the constructor.
                                if(this.routePathEnum != null && this.routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
                                    RoutePathEnum.IMPORT_CC_ITEM.toIntentExtra(intent);
                                }
                                dismissProgressDialog();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Editable comes from the local row's status, not the fetched
                                // claim. Values "1", "5" and "6" give true; anything else gives
                                // false.
                                if (claimDbm.getClaimStatus().equals("1") || claimDbm.getClaimStatus().equals("6") || claimDbm.getClaimStatus().equals("5")) {
                                    intent.putExtra("Editable", true);
                                } else {
                                    intent.putExtra("Editable", false);
                                }
                                MemoryUtil.clearMemory();
                                context.startActivity(intent);
                            } else if (userRole.equalsIgnoreCase("2")) {
                                Intent intent = new Intent(context, ApprovalsClaimItemsActivity.class);
                                intent.putExtra("starter", 4);
                                intent.putExtra("strSelectedApprover", claimDbm.getRowId());
                                intent.putExtra("isNotification", isStatusRouting);
                                intent.putExtra("isFromPushNotification", isFromPushNotification);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if(this.routePathEnum != null && this.routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
                                    RoutePathEnum.IMPORT_CC_ITEM.toIntentExtra(intent);
                                }
                                dismissProgressDialog();
                                context.startActivity(intent);
                            }
                        }
                        // Runs after any navigation above as well. A repeated dismiss that fails
                        // is caught and logged.
                        dismissProgressDialog();
                        displayAlertDialog("Successful fetch");
                        // An import returns to the home screen with the receiptAttachedToClaim
                        // extra set to true.
                        if(this.isFromClaimItemImport) {
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("receiptAttachedToClaim", true);
                            dismissProgressDialog();
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception from dismiss is logged rather than thrown, so callers can use this on every
     * exit path.
     */
    private void dismissProgressDialog() {
        try {
            dialog.dismiss();
        }catch(Exception e){
            ErrorLogger.log(e, "Load async claim edit dismiss dialog box error");
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {dialog.setMessage(values[0]);}

    private void displayAlertDialog(String message) {
        if (contextProvider != null || activityProvider != null){
            // Picks the context the same way onPostExecute does: the context provider first, then
            // the activity's application context.
            androidx.appcompat.app.AlertDialog.Builder builder = AlertDialogUtil.build(contextProvider != null ? contextProvider.getContext() : activityProvider.getActivity().getApplicationContext());
            builder.setMessage(message);
            builder.setCancelable(false);
            DialogInterface.OnClickListener dialogInterface = (dialog, which) -> {};
            builder.setPositiveButton("OK", dialogInterface);
        }
    }
}
