/*
 * Shows the approver's list of claims awaiting approval, read from the local database, and lets
 * the approver approve one or many claims or reject exactly one, either with the bottom buttons or
 * by swiping a row. Each action first writes the new status and notes to the local database and
 * records the claims in affectedClaims. ApproverAsyncTask then sends them to the web service,
 * fetches the pending claims again, and populateView reloads the list. The shared field asyncType
 * holds the pending action: it is set before a dialog is shown, and that dialog's handlers switch
 * on it. At start-up, draft claims found in the list are offered for sync before any plain fetch.
 * Tapping a claim's receipt opens local files or first downloads them from S3.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customListAdapter.ApprovalClaimListAdapter;
import com.tellatec.WebexpensesUI3.customListAdapter.IClaimListActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.FetchClaimReceiptsFromS3Async;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.ApproverClaimUtil;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.ValidationResult;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.DateUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.SyncManagerUtil;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * approver/claim list approver side
 */
public class ApprovalsClaimsListActivity extends BaseActivity implements IClaimListActivity, ApprovalClaimListAdapter.OnClaimListener {
    /**
     * Holds the claims and their selection state. Several methods return early when it is null,
     * because they can run before initialiseClaimList has created it.
     */
    private ApprovalClaimListAdapter listAdapter;
    private RecyclerView claimRecyclerView;

    private TextView approvals_claims_nolisttext;
    private ImageView approveButton, rejectButton;
    private RelativeLayout checkAndText;
    private CheckBox checkAll;
    /**
     * Drawn over the approve and reject button backgrounds while those buttons are disabled.
     */
    private ColorFilter inactiveColorFilter;
    /**
     * These flags gate the click handlers. A disabled button still receives taps but ignores them,
     * so the colour filter is the only visual cue.
     */
    private boolean approveEnabled;
    private boolean rejectEnabled;
    private String approveSelectedMessage;
    private String rejectSelectedMessage;
    private String fetchReceiptMessage;
    private String addNotesMessage;
    private String pleaseAddNotesMessage;
    /**
     * Set by openReceiptForClaim and read later by the receipt tasks and their intents. A second
     * receipt tap before a task finishes replaces the value that task will use.
     */
    private String claimRowId;
    private String syncDraftMessage;
    private String cannotSubmitInvalidCategoryMessage;

    /**
     * The claims most recently changed locally. The approve and reject helpers clear and refill
     * it. approveClaims sends all of them, while rejectClaim sends only the first.
     */
    private List<ClaimDbm> affectedClaims = new ArrayList<>();
    /**
     * Filled only by isDraftClaims. The draftClaim path of ApproverAsyncTask iterates it, so
     * isDraftClaims must have returned true before that path runs.
     */
    private List<ClaimDbm> draftClaimsList;

    /**
     * Built as companyId + "/C/" + claimId + "/" (company "10" and claim "55" give "10/C/55/"). It
     * is null when either id is missing.
     */
    private String receiptPathInAmazonS3;

    private boolean internetConnected;
    /**
     * The action the next dialog handler or syncCall acts on. Each entry point assigns it before
     * showing a dialog.
     */
    private Constants.approverAction asyncType;

    private ClaimDbDao claimDbDao = new ClaimDbDao();
    private ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
    private CompanySettingsDao companySettingsDao = new CompanySettingsDao();
    private AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvals_claims_list);

        // SRC_OVER draws the inactive colour on top of the drawable, greying the button out.
        inactiveColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.inactive), PorterDuff.Mode.SRC_OVER);

        // Views must be found first, because the label, listener and list setup below all use
        // them. initialiseClaimList must run before displayClaims, which does nothing while the
        // adapter is null.
        findViewsById();
        applyCustomLabel();
        setUpListeners();
        initialiseClaimList();
        displayClaims();

        // When online, draft claims take priority: the user is asked to sync them, and answering
        // No falls back to fetching web claims. sync() runs whatever the connection state.
        if (checkInternetConnection()) {
            if (isDraftClaims()) {
                syncDraftClaims();
            } else {
                syncWebClaims();
            }
        }
        sync();
    }

    private void findViewsById() {
        claimRecyclerView = findViewById(R.id.approvals_recycler_view);
        approvals_claims_nolisttext = findViewById(R.id.approvals_claims_nolisttext);
        checkAndText = findViewById(R.id.activity_approver_claimitems_checkandselect);
        checkAll = findViewById(R.id.activity_approver_claimitems_check);

        approveButton = findViewById(R.id.approve_button);
        rejectButton = findViewById(R.id.reject_button);
    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();
        customLabelService.applyTextLabel("claim.title", approvals_claims_nolisttext);

        approveSelectedMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.app_list_approve_selected_claims));
        rejectSelectedMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.app_list_reject_selected_claim));

        fetchReceiptMessage = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));

        addNotesMessage = customLabelService.applyStringLabel("claim.notes", SubApp.getApp().getString(R.string.add_notes));

        pleaseAddNotesMessage = customLabelService.applyStringLabel("claim.notes", SubApp.getApp().getString(R.string.please_add_notes));

        syncDraftMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.sync_draft_claims));

        // The message passes through the category label and then through the claim label.
        cannotSubmitInvalidCategoryMessage = customLabelService.applyStringLabel("claim.title", cannotSubmitInvalidCategoryMessage = customLabelService.applyStringLabel("category.title", SubApp.getApp().getString(R.string.cannot_submit_invalid_category)));
    }

    private void setDisabledColorFilter(Drawable drawable, boolean isDisabled) {
        // Passing null removes any filter, which restores the button's normal look.
        drawable.setColorFilter(isDisabled ? inactiveColorFilter : null);
    }

    private void enableApproveButton(boolean enabled) {
        approveEnabled = enabled;
        setDisabledColorFilter(approveButton.getBackground(), !approveEnabled);
    }

    private void enableRejectButton(boolean enabled) {
        rejectEnabled = enabled;
        setDisabledColorFilter(rejectButton.getBackground(), !rejectEnabled);
    }

    /**
     * Approve needs at least one selected claim; reject needs exactly one. With 3 selected,
     * approve is on and reject is off; with 1 selected, both are on.
     */
    private void enableApproveRejectButtons() {
        if (listAdapter == null) {
            return;
        }
        int numSelected = listAdapter.getSelectedCount();
        enableApproveButton(numSelected >= 1);
        enableRejectButton(numSelected == 1);
    }

    private void setUpListeners() {
        // Select-all sets approve to the checkbox state and always turns reject off. Reject stays
        // off until a row selection change recomputes both buttons through claimSelected.
        checkAll.setOnClickListener(v -> {
            boolean isChecked = ((CompoundButton) v).isChecked();
            enableApproveButton(isChecked);
            enableRejectButton(false);
            listAdapter.selectAll(isChecked);
        });

        // A single selected claim goes through credit-card validation and then the notes dialog.
        // Several claims go to a yes/no confirmation, whose Yes handler validates each one.
        approveButton.setOnClickListener(v -> {
            if (!approveEnabled) {
                return;
            }
            if (!checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                return;
            }
            // Must be set before any dialog opens, because the dialog handlers read it rather than
            // taking the action as a parameter.
            asyncType = Constants.approverAction.approveClaims;
            int numChecked = listAdapter.getSelectedCount();
            if (numChecked == 0) {
                displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_no_selection));
            } else if (numChecked == 1) {
                ClaimDbm claimDbm = listAdapter.listSelectedClaims().get(0);
                if (validateCreditCardItems(claimDbm)) {
                    displayAlertDialogAddNotes(claimDbm, approveSelectedMessage);
                }
            } else {
                displayAlertDialogYesOrNo(approveSelectedMessage);
            }
        });

        // Rejection handles one claim at a time; two or more selected claims only produce a
        // message. Notes are required, and the notes dialog checks that.
        rejectButton.setOnClickListener(v -> {
            if (!rejectEnabled) {
                return;
            }
            if (!checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                return;
            }
            asyncType = Constants.approverAction.rejectClaim;
            int numChecked = listAdapter.getSelectedCount();
            if (numChecked == 0) {
                displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_no_selection));
            } else if (numChecked == 1) {
                displayAlertDialogAddNotes(listAdapter.listSelectedClaims().get(0), rejectSelectedMessage);
            } else {
                displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_only_one_selection));
            }
        });
    }

    /**
     * Reads from the database on every call, so setClaimArrayList always shows the current local
     * data. The value "2" is passed to the DAO as is.
     */
    private List<ClaimDbm> getClaimList() {
        return claimDbDao.getSortedClaimsList("2");
    }

    private void setClaimArrayList() {
        if (listAdapter != null) {
            listAdapter.setDataSet(getClaimList());
        }
    }

    private void initialiseClaimList() {
        // The activity serves as both the list callback interface and the click listener. The
        // select-all checkbox is handed to the adapter as well.
        listAdapter = new ApprovalClaimListAdapter(
                getClaimList(),
                this,
                this,
                checkAll);
        claimRecyclerView.setHasFixedSize(true);
        claimRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        claimRecyclerView.setAdapter(listAdapter);
        RecyclerViewUtil.addDivider(this, claimRecyclerView);
        RecyclerViewUtil.addFooter(this, claimRecyclerView);
        configureSwipe(claimRecyclerView);
    }


    /**
     * For each row, buffer receives the approve button and buffer2 the reject button. Each
     * button's callback gets the swiped adapter position and maps it to a claim.
     */
    private void configureSwipe(RecyclerView recyclerView) {
        new SwipeHelper(ApprovalsClaimsListActivity.this, recyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_reject, 3), 12) {
            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buffer, List<SwipeButton> buffer2) {
                buffer.add(new SwipeButton(ApprovalsClaimsListActivity.this, R.drawable.ic_approve, ThemeColorUtil.getThemedColorIntFromAttr(R.attr.approved_claims, ApprovalsClaimsListActivity.this),
                        position -> {
                            approveClaimClick(position);
                        }));

                buffer2.add(new SwipeButton(ApprovalsClaimsListActivity.this, R.drawable.ic_reject, ThemeColorUtil.getThemedColorIntFromAttr(R.attr.rejected_claims, ApprovalsClaimsListActivity.this),
                        position -> {
                            rejectClaimClick(position);
                        }));
            }

            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                // Every row may be swiped, whatever the claim's state.
                return true;
            }
        };
    }

    /**
     * Swipe-approve goes straight to the notes dialog. Unlike the approve button, this path does
     * not call validateCreditCardItems.
     */
    private void approveClaimClick(int position) {
        asyncType = Constants.approverAction.approveClaims;
        displayAlertDialogAddNotes(listAdapter.get(position), approveSelectedMessage);

    }

    /**
     * The notes dialog refuses a rejection with empty notes, so this path also requires a reason.
     */
    private void rejectClaimClick(int position) {
        asyncType = Constants.approverAction.rejectClaim;
        displayAlertDialogAddNotes(listAdapter.get(position), rejectSelectedMessage);
    }

    /**
     * Shows either the list with its select-all row, or the empty-list text. It then recomputes
     * the button states, since the selection may have changed with the data.
     */
    private void displayClaims() {
        if (listAdapter == null) {
            return;
        }
        int numClaims = listAdapter.getItemCount();
        if (numClaims > 0) {
            checkAndText.setVisibility(View.VISIBLE);
            claimRecyclerView.setVisibility(View.VISIBLE);
            approvals_claims_nolisttext.setVisibility(View.GONE);
        } else {
            checkAndText.setVisibility(View.GONE);
            claimRecyclerView.setVisibility(View.GONE);
            approvals_claims_nolisttext.setVisibility(View.VISIBLE);
        }

        enableApproveRejectButtons();
    }

    /**
     * Fills draftClaimsList as a side effect, but only when the list has items. An empty list
     * leaves the field as it was, which is null until the first call finds items.
     */
    private boolean isDraftClaims() {
        if (listAdapter == null) {
            return false;
        } else if (listAdapter.getItemCount() > 0) {
            draftClaimsList = ApproverClaimUtil.getDraftClaims(listAdapter.getDataSet());
            return draftClaimsList.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * syncDraftMessage is a format string that receives the draft count; 3 drafts format it with
     * 3. The Yes and No handlers of displayAlertDialogYesOrNo decide whether to sync or fetch.
     */
    private void syncDraftClaims() {
        asyncType = Constants.approverAction.draftClaim;
        displayAlertDialogYesOrNo(String.format(syncDraftMessage, draftClaimsList.size()));
    }

    private void syncWebClaims() {
        asyncType = Constants.approverAction.syncApprovals;
        syncCall();
    }

    /**
     * Does nothing when offline. A new task is created per call because an AsyncTask instance can
     * be executed only once.
     */
    private void syncCall() {
        if (checkInternetConnection()) {
            // call combination async function of approve/reject, fetch, and sync
            new ApproverAsyncTask(asyncType).execute();
        }
    }

    public void sync() {
        // The Handler is bound to the calling thread's looper; both call sites run on the UI
        // thread.
        SyncManagerUtil.sync(this, new Handler());
    }

    /**
     * Copies the action at construction, so later changes to the activity's asyncType do not
     * affect a running task. The screen is kept on from onPreExecute until onPostExecute.
     */
    private class ApproverAsyncTask extends AsyncTask<String, String, Void> {
        private final Constants.approverAction asyncType;
        private ProgressDialog dialog;
        /**
         * Starts as "", so if the action throws, onPostExecute passes "" to displayAlertDialogOk,
         * which shows nothing.
         */
        private String message = "";
        private String actionMessage = "";
        private boolean hasError = false;

        public ApproverAsyncTask(Constants.approverAction asyncType) {
            this.asyncType = asyncType;
        }

        private Activity getActivity() {
            return ApprovalsClaimsListActivity.this;
        }

        @Override
        protected void onPreExecute() {
            actionMessage = ApproverClaimUtil.getActionMessage(asyncType);
            Log.d("Approval Claim List", actionMessage + " preExecute ");

            dialog = AlertDialogUtil.CreateProgressDialog(ApprovalsClaimsListActivity.this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dialog.setMessage(actionMessage);
            dialog.setCancelable(false);
            // A failure to show the progress dialog is logged, not thrown, so the network work
            // still proceeds.
            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim list approver async show dialog box error");
            }
        }

        @Override
        protected Void doInBackground(String... aurl) {
            Log.d("Approval Claim List", actionMessage + " doInBackGround before message");
            try {
                // Runs on the background thread. The returned text decides which dialog
                // onPostExecute shows.
                message = onApproverAction(asyncType);
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim list approver async action error");
                hasError = true;
            }
            Log.d("Approval Claim List", actionMessage + " doInBackGround after message: " + message);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Void unused) {
            Log.d("Approval Claim List", actionMessage + " onPostExecute ");
            dismissProgressDialog();
            // The list is reloaded from the database after the dialog closes, so both local status
            // changes and newly fetched claims appear.
            populateView();

            // These two exact results raise no message dialog. For them, the connection-failed
            // dialog with return to home appears only when hasError is set. Any other result is
            // shown as is, unless null or empty.
            if (message.equals("Successful fetch") || message.equals("Access denied. Session Expired")) {
                if (hasError) {
                    AlertDialog.Builder dlg = AlertDialogUtil.build(getActivity());
                    dlg.setMessage(SubApp.getApp().getString(R.string.user_connection_to_server_failed));
                    dlg.setPositiveButton("OK", (dialog, which) -> {
                        BackUtil.backToHome(getActivity());
                    });
                    dlg.show();
                }
            } else {
                displayAlertDialogOk(message);
            }

            // Clears the keep-screen-on flag added in onPreExecute.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        private void dismissProgressDialog() {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.log(e, "Approval claim list approver async dismiss dialog box error");
                }
            }
        }

        /**
         * Dispatches on the action. approveClaims sends one form built from all of affectedClaims,
         * rejectClaim sends only its first claim, draftClaim sends each draft and then fetches,
         * and syncApprovals only fetches. Any exception caught here yields the connection-failed
         * string.
         */
        public String onApproverAction(Constants.approverAction asyncType) {
            String ret = "";
            WSFetchAndUploadHelper wsFetchAndUploadHelper;

            try {
                wsFetchAndUploadHelper = new WSFetchAndUploadHelper();
                switch (asyncType) {
                    case approveClaims:
                        return wsFetchAndUploadHelper.approveOrRejectClaim(
                                ApproverClaimUtil.getApproverForm(affectedClaims),
                                WbxWebServiceType.APPROVE_CLAIMS_SERVICE_ID);

                    case rejectClaim:
                        // rejectClaim always refills affectedClaims with exactly one claim before
                        // this runs.
                        return wsFetchAndUploadHelper.approveOrRejectClaim(
                                ApproverClaimUtil.getApproverFormSingle(affectedClaims.get(0)),
                                WbxWebServiceType.REJECT_CLAIMS_SERVICE_ID);
                    case draftClaim:
                        for (ClaimDbm claimDbm : draftClaimsList) {
                            // Drafts with status "A" go to the approve service and those with "R"
                            // to the reject service; others are skipped. Drafts [A, R, null] send
                            // approve, send reject, and leave ret as "". Only the last result
                            // survives the loop.
                            if (claimDbm.getReportStatus() != null && claimDbm.getReportStatus().equalsIgnoreCase("A")) {
                                ret = wsFetchAndUploadHelper.approveOrRejectClaim(
                                        ApproverClaimUtil.getApproverFormSingle(claimDbm),
                                        WbxWebServiceType.APPROVE_CLAIMS_SERVICE_ID);
                            } else if (claimDbm.getReportStatus() != null && claimDbm.getReportStatus().equalsIgnoreCase("R")) {
                                ret = wsFetchAndUploadHelper.approveOrRejectClaim(
                                        ApproverClaimUtil.getApproverFormSingle(claimDbm),
                                        WbxWebServiceType.REJECT_CLAIMS_SERVICE_ID);
                            } else {
                                ret = "";
                            }
                        }
                        try {
                            return wsFetchAndUploadHelper.fetchClaimsToApprove();
                        } catch (Exception ex) {
                            // on fetch failure the last approve/reject result is returned
                            ErrorLogger.log(ex, "Approval claim list approver async approve or reject error");
                            return ret;
                        }
                    case syncApprovals:
                        return wsFetchAndUploadHelper.fetchClaimsToApprove();
                    // Reached for actions not listed above, such as rejectClaim sent through the
                    // draft path.
                    default:
                        return "Error connecting to server. Please retry.";
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Approval claim list approver async approve or reject error");
            }
            // Reached only when an exception was caught above.
            return SubApp.getApp().getString(R.string.user_connection_to_server_failed);
        }

    }

    /**
     * Data must be reloaded before displayClaims, because visibility depends on the item count.
     * Unchecking select-all keeps it in step with the rebuilt selection.
     */
    private void populateView() {
        setClaimArrayList();
        displayClaims();
        checkAll.setChecked(false);
    }

    /**
     * Bulk approval stores status "A" with null notes for each claim before the network call. The
     * task then reads the same claims back from affectedClaims.
     */
    private void approveMultipleClaims(List<ClaimDbm> selectedClaims) {
        for (ClaimDbm claimDbm : selectedClaims) {
            claimDbDao.updateClaimReportStatus("A", null, claimDbm);
        }
        affectedClaims.clear();
        affectedClaims.addAll(selectedClaims);
    }

    /**
     * Notes go on both the in-memory object and the database row, so the form built from
     * affectedClaims carries them.
     */
    private void approveClaim(ClaimDbm claimDbm, String notes) {
        claimDbm.setNotes(notes);
        claimDbDao.updateClaimReportStatus("A", notes, claimDbm);
        affectedClaims.clear();
        affectedClaims.add(claimDbm);
    }

    private void rejectClaim(ClaimDbm claimDbm, String notes) {
        claimDbm.setNotes(notes);
        claimDbDao.updateClaimReportStatus("R", notes, claimDbm);
        affectedClaims.clear();
        affectedClaims.add(claimDbm);
    }

    /**
     * Checks the claim's items, loaded with the value "2", against the invalid-category message.
     * Shows the reason when invalid and returns the same verdict to the caller.
     */
    private boolean validateCreditCardItems(ClaimDbm claimDbm) {
        ValidationResult result = CategoryUtil.validateCreditCardItems(claimDbm,
                claimItemDbDao.getClaimItems(claimDbm.getRowId(), "2"),
                cannotSubmitInvalidCategoryMessage, "2");
        if (!result.isValid()) {
            displayAlertDialogOk(result.getMessage());
        }
        return result.isValid();
    }

    /**
     * Null or empty text is silently dropped. This is why an empty task result produces no dialog.
     */
    private void displayAlertDialogOk(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        AlertDialogUtil.showDialog(this, msg, null);
    }

    /**
     * The connection is checked again at tap time. Yes with approveClaims validates every selected
     * claim before changing any, stopping at the first invalid one; Yes with draftClaim syncs the
     * drafts. No fetches web claims only for draftClaim.
     */
    private void displayAlertDialogYesOrNo(String msg) {
        AlertDialogUtil.showConfirmationYesNoDialog(this, msg, (dialog, which) -> {
            if (checkInternetConnection()) {
                switch (asyncType) {
                    case approveClaims:
                        List<ClaimDbm> selectedClaims = listAdapter.listSelectedClaims();
                        for (ClaimDbm claimDbm : selectedClaims) {
                            if (!validateCreditCardItems(claimDbm)) {
                                return;
                            }
                        }
                        approveMultipleClaims(selectedClaims);
                        syncCall();
                        break;
                    case draftClaim:
                        syncCall();
                        break;
                    default:
                }
            } else {
                displayAlertForAbsenceOfInternetConnection();
            }
        }, (dialog, which) -> {
            if (checkInternetConnection()) {
                if (asyncType == Constants.approverAction.draftClaim) {
                    syncWebClaims();
                }
            } else {
                displayAlertForAbsenceOfInternetConnection();
            }
        });

    }

    /**
     * The notes dialog cannot be cancelled by tapping outside it. Yes applies the action in
     * asyncType, writes it locally and then syncs. Approval accepts empty notes, but rejection
     * with trimmed-empty notes shows a prompt and changes nothing. No does nothing.
     */
    private void displayAlertDialogAddNotes(ClaimDbm claimDbm, String msg) {
        AlertDialog.Builder builder = AlertDialogUtil.build(this);
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.approver_dialog_editbox, null);
        final EditText userInput = (EditText) view.findViewById(R.id.approver_edittext_dialog);

        builder.setTitle(msg)
                .setCancelable(false);
        userInput.setHint(addNotesMessage);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            if (checkInternetConnection()) {
                String notes = userInput.getText().toString().trim();
                switch (asyncType) {
                    case approveClaims:
                        approveClaim(claimDbm, notes);
                        syncCall();
                        break;
                    case rejectClaim:
                        if (notes.isEmpty()) {
                            displayAlertDialogOk(pleaseAddNotesMessage);
                            break;
                        }
                        rejectClaim(claimDbm, notes);
                        syncCall();
                        break;
                    default:
                        break;
                }
            } else {
                displayAlertForAbsenceOfInternetConnection();
            }
        }).setNegativeButton("No", (dialog, which) -> {
        });
        builder.setView(view);
        builder.show();
    }

    /**
     * Caches connectivity for openReceiptForClaim's S3 branch.
     */
    private void setNetConnectionAvailability() {
        internetConnected = checkInternetConnection();
    }

    @Override
    protected void onResume() {
        // Reloads the list on every resume, for example after returning from the claim items
        // screen.
        super.onResume();
        populateView();
    }

    @Override
    protected void onPostResume() {
        // Runs on every resume, including the first one after onCreate, which has already called
        // sync().
        super.onPostResume();
        sync();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches web claims when returning from a stopped state. syncWebClaims sets its own
        // action, and syncCall skips the fetch when offline.
        syncWebClaims();
    }

    @Override
    public void onBackPressed() {
        // Leaves for home only when the drawer handler reports that the back press was not
        // consumed.
        boolean backStatus = handleBackPressOnNavigationDrawer();
        if (backStatus) {
            BackUtil.backToHome(ApprovalsClaimsListActivity.this);
        }
    }

    @Override
    public String expDateFormat(String strDate) {
        // Formats list dates with the company's configured date pattern.
        return DateUtil.getListDateFormat(strDate, MasterData.getCompany().getDatePattern());
    }

    @Override
    public void openReceiptForClaim(final ClaimDbm claimDbm, int position) {
        setNetConnectionAvailability();
        final String strUserRole = "2";

        claimRowId = claimDbm.getRowId();
        String claimId = claimDbm.getClaimId();
        String companyID = companySettingsDao.getCompanyId();
        // Reset so that a path from an earlier claim is not reused when this claim's ids are
        // missing.
        receiptPathInAmazonS3 = null;
        if (companyID != null && claimId != null)
            receiptPathInAmazonS3 = companyID + "/C/" + claimId + "/";
        if (amazonReceiptsUtil.approvalsNavigationDecision(claimRowId, "Claim", strUserRole)) {
            //Yes - Navigate to Local Files
            new FetchClaimReceiptsFromS3Async(receiptPathInAmazonS3, false, claimRowId,
                    () -> this,
                    () -> {
                        Intent intent = new Intent(getApplicationContext(), ApprovalsReceiptsActivity.class);
                        intent.putExtra("strUserRole", strUserRole);
                        intent.putExtra("receiptId", claimRowId);
                        intent.putExtra("receiptAttachmentLevel", "Claim");
                        intent.putExtra("claimOrClaimItemId", claimId);
                        startActivity(intent);
                    }
            ).execute();
        } else //No - Navigate to Amazon S3
            if (internetConnected && PermissionsUtil.canWriteLocalStorage(this, getApplicationContext()))
                new LoadFetchApprovalsReceiptsFromAmazonS3(claimId).execute();
    }

    @Override
    public void claimSelected(int position, boolean isSelected) {
        // The position and flag are not needed; the button states are recomputed from the
        // adapter's selected count.
        enableApproveRejectButtons();
    }

    /**
     * Reads the activity fields receiptPathInAmazonS3 and claimRowId when it runs. It opens the
     * receipts screen only when the download reports success; on failure it stays on the list
     * without a message.
     */
    private class LoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String, String, Void> {
        boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;
        /**
         * Created when the task is constructed, on the UI thread that builds it.
         */
        private final ProgressDialog dialog = AlertDialogUtil.CreateProgressDialog(ApprovalsClaimsListActivity.this);
        private final String claimId;

        private LoadFetchApprovalsReceiptsFromAmazonS3(String cid) {
            claimId = cid;
        }

        @Override
        protected void onPreExecute() {
            /* Called before Async Process begins */
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dialog.setMessage(fetchReceiptMessage);
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Approval claim list fetch show dialog box error");
            }
        }

        @Override
        protected Void doInBackground(String... aurl) {
            try {
                boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil.fetchReceiptsServer(receiptPathInAmazonS3,
                        claimRowId, "Claim", "2");
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Approval claim list fetch receipts error");
                boolFetchApprovalsReceiptsFromAmazonS3 = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ErrorLogger.log(ex, "Approval claim list fetch dismiss dialog box error");
                }
            }

            //Yes - Navigate to Local Files
            if (boolFetchApprovalsReceiptsFromAmazonS3) {
                Intent intent = new Intent(getApplicationContext(), ApprovalsReceiptsActivity.class);
                intent.putExtra("receiptId", claimRowId);
                intent.putExtra("strUserRole", "2");
                intent.putExtra("receiptAttachmentLevel", "Claim");
                intent.putExtra("claimOrClaimItemId", claimId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClaimClick(int position) {
        // Opening a claim requires a connection. A claim without a row id is ignored, and the row
        // id is passed as the selected-approver extra together with starter 4.
        if (checkInternetConnection()) {
            if (listAdapter == null) {
                return;
            }
            ClaimDbm approverClaim = listAdapter.get(position);
            String rowId = approverClaim.getRowId();
            if (rowId != null) {
                Intent intent = new Intent(this, ApprovalsClaimItemsActivity.class);
                intent.putExtra("starter", 4);
                intent.putExtra("strSelectedApprover", rowId);
                startActivity(intent);
            }
        } else {
            displayAlertForAbsenceOfInternetConnection();
        }
    }

    @Override
    public Context getContext() {
        return ApprovalsClaimsListActivity.this;
    }

    @Override
    public boolean isReceiptAttached(ClaimDbm claimDbm) {
        return false;
    }

    @Override
    public boolean showListCheckbox() {
        return true;
    }

}
