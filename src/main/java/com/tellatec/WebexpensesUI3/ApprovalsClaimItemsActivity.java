/*
 * Shows one claim awaiting an approver's decision, lists its line items, and lets the approver
 * approve or reject the whole claim or reject selected items. onCreate reads the claim key from
 * the intent, and setView then loads the claim and its items from the local database, fills the
 * header and list, and wires the buttons. A button tap sets asyncType and opens a notes dialog.
 * Its Yes button may write the status locally, then runs ApproverAsyncTask to call the web service
 * and show the response. The outer modelList holds per-row selection state shared by the adapter's
 * checkboxes, the button-enabling logic and the reject-items request. A tap on a row's receipt
 * icon either opens the receipts screen directly or fetches receipts first with
 * LoadFetchApprovalsReceiptsFromAmazonS3, using fields the tap stores.
 */
package com.tellatec.WebexpensesUI3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.ApproverClaimUtil;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.ValidationResult;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimNotesService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.FormatUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ApprovalsClaimItemsActivity extends BaseActivity {
    /**
     * Set from the "claimPosition" intent extra in onCreate, or -1 when the extra is absent;
     * public and static, so it is read without an instance.
     */
    public static int intClaimPositionInApprovalsList;
    /**
     * Set to true only in onBackPressed, when the navigation drawer handling returns true.
     */
    public static boolean boolCheckClaimPosition;
    private ClaimItemDbDao mClaimItemDbHelper = new ClaimItemDbDao();
    private ClaimDbDao mClaimDbHelper = new ClaimDbDao();
    /**
     * Gets one blank Model per loaded claim item in setApproverList; checkbox state is read from
     * modelList, not from this list.
     */
    private ArrayList<Model> arrListModel = new ArrayList<Model>();
    /**
     * Items of the claim for claimPk, sorted by item number and then split number; the adapter
     * keeps the same list reference, so clearing it here also empties the adapter's data.
     */
    private List<ClaimItemDbm> arrListClaimItem;

    private TextView nameText;
    private TextView currencyTypeText;
    private TextView currencyAmtText;
    private TextView submittedByText;
    private ListView claimItemsList;
    private String claimPk;
    private ClaimListAdapter listAdapter;
    private RelativeLayout claimLayout;
    private boolean isLineItemClaim;
    /**
     * One Model per list row, created by the ClaimListAdapter constructor and indexed by adapter
     * position; a Model's selected flag mirrors its checkbox and its position holds the item's
     * claimItemId string.
     */
    private List<Model> modelList;
    private ImageView approveButton;
    private ImageView rejectButton;
    private HeaderControl header = null;
    /**
     * Chosen by the approve or reject handler before the notes dialog opens; the dialog's Yes
     * button switches on it, so it must be set first.
     */
    private Constants.approverAction asyncType;
    private ClaimDbm objClaimDbm;
    /**
     * Mirror the greyed-out look of the two buttons; the click handlers return at once while the
     * matching flag is false.
     */
    private boolean approveEnabled, rejectEnabled;
    /**
     * Reset to null each time the notes dialog opens and set to the trimmed input when Yes is
     * pressed.
     */
    private String notes;

    private AmazonReceiptsUtil amazonReceiptsUtil;
    private boolean boolNetConnection;
    /**
     * Set by the latest receipt-icon tap and read later by LoadFetchApprovalsReceiptsFromAmazonS3,
     * so a fetch always uses the most recently tapped item.
     */
    private String strClaimOrClaimItemPk;
    /**
     * Built as owner id + "/CI/" + claim item id + "/" on a receipt tap, or null when either id is
     * missing.
     */
    private String strReceiptPathInAmazonS3;
    /**
     * SRC_OVER paints the inactive colour over a button's background, which is how a disabled
     * button is shown.
     */
    private ColorFilter inactiveColorFilter;
    private RoutePathEnum routePathEnum;

    private String fetchReceiptMessage;
    private String partiallyApproveMessage;
    private String cannotSubmitInvalidCategoryMessage;
    private String pleaseAddNotesMessage;
    private String addNotesMessage;
    private String approveSelectedMessage;
    private String rejectSelectedMessage;

    private String lastClaimOrClaimItemIdReceiptsForReceipts = null; // We need to store it here so it can be reused in
    // permission result call back.

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // claimPk has to be read from the intent before setView, because setView loads the claim
        // and its items by that key.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvals_claim_items);
        claimLayout = (RelativeLayout) findViewById(R.id.middle);
        claimItemsList = (ListView) findViewById(R.id.activity_exp_claimitems_listview);
        amazonReceiptsUtil = new AmazonReceiptsUtil();
        approveButton = (ImageView) findViewById(R.id.approve_button);
        rejectButton = (ImageView) findViewById(R.id.reject_button);
        header = (HeaderControl) findViewById(R.id.header);
        nameText = (TextView) findViewById(R.id.approvals_claim_item_name);
        currencyTypeText = (TextView) findViewById(R.id.approvals_claim_item_currency);
        currencyAmtText = (TextView) findViewById(R.id.approvals_claim_item_amount);
        submittedByText = (TextView) findViewById(R.id.approvals_claim_item_submittedby);
        intClaimPositionInApprovalsList = getIntent().getIntExtra("claimPosition", -1);

        // Built once and reused by setDisabledColorFilter for both buttons.
        inactiveColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.inactive),
                PorterDuff.Mode.SRC_OVER);
        if (getIntent() != null && getIntent().getStringExtra("strSelectedApprover") != null) {
            claimPk = getIntent().getStringExtra("strSelectedApprover");
        }

        setView();

        // Opened here and closed in onDestroy along with mClaimDbHelper.
        mClaimItemDbHelper.open();
        // The route also changes back navigation: onBackPressed sends IMPORT_CC_ITEM back to the
        // credit card items list.
        routePathEnum = RoutePathEnum.fromIntent(getIntent());

        if (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
            ToastUtil.showToast(this, getResources().getString(R.string.credit_card_item_import_success), 1);
        }


    }

    /**
     * The order matters: the claim must be loaded before setConditions and
     * setDetailsOfClaimInLayout read objClaimDbm, and the list adapter must exist before
     * enableApproveRejectButtons counts rows.
     */
    private void setView() {
        setDetailsOfApprover();
        setConditions();
        setApproverList();
        setDetailsOfClaimInLayout();
        setListeners();
        applyCustomLabel();
        enableApproveRejectButtons();
    }

    /**
     * Runs each default message through CustomLabelService under a label key; the resulting
     * strings are used by the dialogs. The invalid-category message gets the "category.title"
     * label first and then the "claim.title" label applied to that result.
     */
    private void applyCustomLabel() {
        CustomLabelService cl = new CustomLabelService();
        addNotesMessage = cl.applyStringLabel("claim.notes", SubApp.getApp().getString(R.string.add_notes));
        approveSelectedMessage = cl.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.app_list_approve_selected_claim));
        rejectSelectedMessage = cl.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.app_list_reject_selected_claim));
        fetchReceiptMessage = cl.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));
        partiallyApproveMessage = cl.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.cannot_partially_approve));
        cannotSubmitInvalidCategoryMessage = cl.applyStringLabel("claim.title", cannotSubmitInvalidCategoryMessage = cl.applyStringLabel("category.title", SubApp.getApp().getString(R.string.cannot_submit_invalid_category)));
        pleaseAddNotesMessage = cl.applyStringLabel("claim.notes", SubApp.getApp().getString(R.string.please_add_notes));
    }

    /**
     * When claimPk is null, objClaimDbm stays unset.
     */
    private void setDetailsOfApprover() {
        if (claimPk != null) {
            ClaimDbDao claimDbHelper = new ClaimDbDao();
            objClaimDbm = claimDbHelper.getAClaim(claimPk);
        }
    }

    /**
     * isLineItemClaim becomes true only when the claim's line-item-approval value equals "true",
     * ignoring case; null or any other text leaves it false. It decides checkbox visibility and
     * which button rules apply.
     */
    private void setConditions() {
        if (objClaimDbm.getLineItemApproveEnabled() != null && objClaimDbm.getLineItemApproveEnabled().equalsIgnoreCase("true")) {
            isLineItemClaim = true;
        }
    }

    private void setDisabledColorFilter(Drawable d, boolean disable) {
        // A null filter removes the tint and restores the drawable's normal look.
        d.setColorFilter(disable ? inactiveColorFilter : null);
    }

    private void enableApproveButton(boolean shouldEnable) {
        approveEnabled = shouldEnable;
        setDisabledColorFilter(approveButton.getBackground(), !approveEnabled);
    }

    private void enableRejectButton(boolean shouldEnable) {
        rejectEnabled = shouldEnable;
        setDisabledColorFilter(rejectButton.getBackground(), !rejectEnabled);
    }

    /**
     * For line-item claims, selected is the number of ticked rows; otherwise every row counts as
     * selected. Approve needs a non-empty list with all rows selected, and reject needs at least
     * one. Example: line-item claim with 3 rows and 2 ticked gives approve off, reject on; with 0
     * ticked, both off; a plain claim with 3 rows enables both; an empty list disables both.
     */
    private void enableApproveRejectButtons() {
        int count = listAdapter != null ? listAdapter.getCount() : 0;
        int selected = isLineItemClaim && listAdapter != null ? countSelectedItems() : count;

        enableApproveButton(count > 0 && selected == count);
        enableRejectButton(selected >= 1);
    }

    private void setListeners() {
        //Approve ClaimItem
        approveButton.setOnClickListener(view -> {
            // Keeps a greyed-out button inert even though it still receives clicks.
            if (!approveEnabled) return;

            if (!checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                return;
            }

            // Plain claims, and line-item claims with at most one row, are approved as a whole
            // without looking at checkboxes.
            if (!isLineItemClaim || modelList.size() <= 1) {
                // Credit card items are checked before the notes dialog, so an invalid category
                // stops approval with the validation message.
                if (!validateCreditCardItems(objClaimDbm, arrListClaimItem)) return;

                asyncType = Constants.approverAction.approveClaims;
                displayAlertDialogAddNotes(approveSelectedMessage);
            } else if (!BaseActivity.checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
            } else if (isSelected()) {
                // With several rows, approval needs every row ticked; a partial selection shows
                // partiallyApproveMessage and none shows the select-all prompt.
                if (isAllSelected()) {

                    if (!validateCreditCardItems(objClaimDbm, arrListClaimItem)) return;

                    asyncType = Constants.approverAction.approveClaims;
                    displayAlertDialogAddNotes(approveSelectedMessage);
                } else {
                    displayAlertDialogOk(partiallyApproveMessage);
                }
            } else {
                displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_all_selection));
            }
        });

        //reject ClaimItem
        rejectButton.setOnClickListener(view -> {
            if (!rejectEnabled) return;

            if (!checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                return;
            }

            // Plain or single-row claims are rejected as a whole; otherwise the ticked rows are
            // sent as rejectClaimItem, and onApproverAction turns that into a whole-claim reject
            // when every row is ticked.
            if (!isLineItemClaim || modelList.size() <= 1) {
                asyncType = Constants.approverAction.rejectClaim;
                displayAlertDialogAddNotes(rejectSelectedMessage);
            } else if (BaseActivity.checkInternetConnection()) {
                if (isSelected()) {
                    asyncType = Constants.approverAction.rejectClaimItem;
                    displayAlertDialogAddNotes(SubApp.getApp().getString(R.string.app_list_reject_selected_claimitems));
                } else {
                    displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_no_selection));
                }
            } else {
                displayAlertForAbsenceOfInternetConnection();
            }
        });
    }

    /**
     * Delegates to CategoryUtil with the claim, its items, the invalid-category message and "2";
     * shows the result's message when invalid, and returns validity so the caller can stop.
     */
    private boolean validateCreditCardItems(ClaimDbm claim, List<ClaimItemDbm> claimItems) {
        ValidationResult validationResult = CategoryUtil.validateCreditCardItems(claim, claimItems, cannotSubmitInvalidCategoryMessage, "2");

        if (!validationResult.isValid()) {
            displayAlertDialogOk(validationResult.getMessage());
        }

        return validationResult.isValid();
    }

    private void setDetailsOfClaimInLayout() {
        // Without a claim number the header is hidden rather than showing an empty id.
        if (objClaimDbm.getClaimNumber() != null) {
            header.setIdText(objClaimDbm.getClaimNumber());
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        nameText.setText(objClaimDbm.getName());
        submittedByText.setText(objClaimDbm.getSubmittedBy());

        // Currency falls back in order: the claim's currency code from master data, then the base
        // currency code, then hiding the field. Example: an unknown currency id with a base code
        // present shows the base code.
        HashMap<String, String> map = MasterData.getCurrencyCode();
        if (map.get(objClaimDbm.getCurrencyId()) != null) {
            currencyTypeText.setText(map.get(objClaimDbm.getCurrencyId()));
            currencyTypeText.setVisibility(View.VISIBLE);
        } else if (MasterData.getBaseCurrency() != null && MasterData.getBaseCurrency().getCurrencyCode() != null) {
            currencyTypeText.setText(MasterData.getBaseCurrency().getCurrencyCode());
            currencyTypeText.setVisibility(View.VISIBLE);
        } else {
            currencyTypeText.setVisibility(View.GONE);
        }

        currencyAmtText.setText(objClaimDbm.getExpenseTotal());

        View notesBtn = findViewById(R.id.approvals_claim_notes);
        // Both values are captured when the screen is built, so later setNotes calls on the claim
        // don't change what this button shows.
        final String description = objClaimDbm.getDescription();
        final String notes = objClaimDbm.getNotes();

        // The notes button appears only when description or notes has non-blank text.
        if ((description != null && description.trim().length() > 0) || (notes != null && notes.trim().length() > 0)) {
            notesBtn.setVisibility(View.VISIBLE);
            notesBtn.setOnClickListener((View v) -> {
                ClaimNotesService claimNotesService = new ClaimNotesService();
                // Description wins over notes whenever it has non-blank text.
                String notesToShow = description != null && !description.trim().isEmpty() ? description : notes;
                AlertDialog.Builder builder = AlertDialogUtil.build(this);
                builder.setCancelable(false);
                builder.setMessage(claimNotesService.getClaimNotes(notesToShow));

                builder.setPositiveButton("OK", (DialogInterface dialog, int id) -> {
                    // User clicked OK button
                });

                // Exceptions from showing the dialog are logged instead of thrown.
                try {
                    builder.show();
                } catch (Exception e) {
                    ErrorLogger.log(e, "Approval claim notes show alert OK dialog box error");
                }
            });
        } else {
            notesBtn.setVisibility(View.GONE);
        }

        // Tapping the claim area opens a read-only claim header for claimPk, but only while
        // online.
        claimLayout.setOnClickListener((View view) -> {
            if (!checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                return;
            }

            Intent i = new Intent(getApplicationContext(), ReadOnlyClaimHeaderActivity.class);
            i.putExtra("strSelectedClaimPk", claimPk);
            i.putExtra("readOnly", "1");
            startActivity(i);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode 20: claim item receipts, 21: claim receipts

        if (requestCode == PermissionsUtil.localStorageClaimItemReceiptsCode || requestCode == PermissionsUtil.localStorageClaimReceiptsCode) {
            // Only the two storage-permission request codes are handled, and a cancelled request
            // with empty results does nothing.
            if (grantResults != null && grantResults.length > 0) {
                // If request is cancelled, the result arrays are empty.
                boolean isAllPermissionsGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isAllPermissionsGranted = false;
                        break; // Can break this loop
                    }
                }

                // The fetch starts only if every result is granted. The claim-receipts code
                // selects Claim level, and the item id comes from
                // lastClaimOrClaimItemIdReceiptsForReceipts because the callback carries no row
                // context.
                if (isAllPermissionsGranted) {
                    new LoadFetchApprovalsReceiptsFromAmazonS3(requestCode == PermissionsUtil.localStorageClaimReceiptsCode, lastClaimOrClaimItemIdReceiptsForReceipts).execute();
                }


            }
        }
    }

    /**
     * Scans modelList on every call; isSelected and isAllSelected are both built on this count.
     */
    private int countSelectedItems() {
        int res = 0;
        for (int i = 0; i < modelList.size(); i++) {
            if (modelList.get(i).isSelected()) {
                res++;
            }
        }

        return res;
    }

    private boolean isSelected() {
        return countSelectedItems() > 0;
    }

    private boolean isAllSelected() {
        // With an empty modelList, 0 equals 0, so this returns true.
        return countSelectedItems() == modelList.size();
    }

    private void setApproverList() {
        // The footer is added before setAdapter, as ListView requires on older Android versions.
        claimItemsList = (ListView) findViewById(R.id.activity_exp_claimitems_listview);
        addListViewFooter(claimItemsList);
        // Clears items and models left from an earlier load so a rebuild starts empty.
        setApprovalsAndModelList();
        setApproverClaimItemArrayList();
        if (arrListClaimItem != null && arrListClaimItem.size() > 0) {
            addModelToModelList(arrListClaimItem.size());

            // Creating the adapter also rebuilds modelList, which clears all checkbox selections.
            listAdapter = new ClaimListAdapter(arrListClaimItem);
            // Fills the adapter's index list; getView reads an index for every position, so it
            // must hold one entry per item.
            setModelListItems();

            claimItemsList.setCacheColorHint(0);
            claimItemsList.setAdapter(listAdapter);
            claimItemsList.setOnItemClickListener(((parent, view, position, id) -> {
                claimItemClicked(position);
            }));
        }
    }

    private void addListViewFooter(ListView listView) {
        LayoutInflater inflater = (LayoutInflater) ApprovalsClaimItemsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.list_view_footer, listView, false);
        listView.addFooterView(footerView);
    }

    /**
     * Refreshes the cached connection flag, then opens a read-only view of the tapped item by its
     * row id; items without a row id are ignored.
     */
    protected void claimItemClicked(int i) {
        setNetConnectionAvailability();

        if (!checkInternetConnection()) {
            displayAlertForAbsenceOfInternetConnection();
            return;
        }

        if (arrListClaimItem != null && arrListClaimItem.size() > 0 && arrListClaimItem.get(i) != null && arrListClaimItem.get(i).getRowId() != null) {
            Intent intent = new Intent(getApplicationContext(), ReadOnlyClaimItemActivity.class);
            intent.putExtra("CLAIM_ITEM_INTENT_ID", arrListClaimItem.get(i).getRowId());
            startActivity(intent);
        }
    }

    /**
     * On the first call both lists are still empty or null, so this only invalidates the list's
     * views.
     */
    private void setApprovalsAndModelList() {
        claimItemsList.invalidateViews();
        if (arrListClaimItem != null && arrListClaimItem.size() > 0) {
            arrListClaimItem.clear();
            listAdapter.notifyDataSetChanged();
        }
        if (arrListModel != null && arrListModel.size() > 0) {
            arrListModel.clear();
        }
    }

    private void setApproverClaimItemArrayList() {
        if (claimPk != null) {
            ClaimItemDbDao mClaimItemDbHelper = new ClaimItemDbDao();
            arrListClaimItem = new ArrayList<ClaimItemDbm>();
            // The DAO's list replaces the empty ArrayList created on the line above.
            arrListClaimItem = mClaimItemDbHelper.getClaimItems(claimPk, "2");
            if (arrListClaimItem != null) {
                // Nulls and items without an item number sort first, and equal item numbers are
                // ordered by split number with a null split first. Example: items 2, 1.2, 1, 1.1
                // and one without a number sort as none, 1, 1.1, 1.2, 2.
                Collections.sort(arrListClaimItem, (a, b) -> {

                    if (a == null || a.getItemNumber() == null) return (b == null || b.getItemNumber() == null) ? 0 : -1;
                    if (b == null || b.getItemNumber() == null) return 1;

                    if (a.getItemNumber().equals(b.getItemNumber())) {
                        //  if itemNumbers are same, sort by splitItemNumber
                        if (a.getSplitItemNumber() == null) return b.getSplitItemNumber() == null ? 0 : -1;
                        if (b.getSplitItemNumber() == null) return 1;

                        return a.getSplitItemNumber().compareTo(b.getSplitItemNumber());
                    } else {
                        // Compare itemNumbers
                        return a.getItemNumber().compareTo(b.getItemNumber());
                    }
                });
            }

        }
    }

    /**
     * Adds "0", "1", … up to size-1 in order, so each position maps to the same index; each
     * addItem also notifies the list.
     */
    private void setModelListItems() {
        if (arrListClaimItem != null && arrListClaimItem.size() > 0) {
            for (int i = 0; i < arrListClaimItem.size(); i++) {
                listAdapter.addItem(String.valueOf(i));
            }
        }

    }

    private void addModelToModelList(int length) {
        for (int i = 0; i < length; i++) {
            Model model = new Model();
            arrListModel.add(model);
        }

    }

    /**
     * Draws rows from the shared claim item list through index strings in mData, and keeps the
     * outer modelList in step with the checkboxes.
     */
    public class ClaimListAdapter extends BaseAdapter {
        private ArrayList<String> mData = new ArrayList<String>();
        private List<ClaimItemDbm> arrListClaimItem;

        public ClaimListAdapter(List<ClaimItemDbm> arrListClaimItem) {
            this.arrListClaimItem = arrListClaimItem;
            modelList = new ArrayList<Model>();
            for (int i = 0; i < arrListClaimItem.size(); i++) {
                Model model = new Model();
                modelList.add(model);
            }
        }

        @Override
        public int getCount() {
            return arrListClaimItem.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the claim item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void addItem(final String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The row's index is parsed back from mData; because mData holds the positions in
            // order, it equals position.
            int claimPosition = Integer.parseInt(mData.get(position));
            ClaimItemDbm claimItem = arrListClaimItem.get(claimPosition);

            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.app_claimitems_row, parent, false);
                holder = new ViewHolder();
                holder.submittedDateTextView = (TextView) convertView.findViewById(R.id.exp_claimitems_row_date);
                holder.categoryTextView = (TextView) convertView.findViewById(R.id.exp_claimitems_row_category);
                holder.expenseTotalTextView = (TextView) convertView.findViewById(R.id.exp_claimitems_row_amount);
                holder.currencyTypeTextView = (TextView) convertView.findViewById(R.id.exp_claimitems_row_currency);
                holder.descrTextView = (TextView) convertView.findViewById(R.id.exp_claimitems_row_description);
                holder.claimItemReceiptAttachmentImageView = (ImageView) convertView.findViewById(R.id.approvals_claim_items_receipt_attachment);
                holder.limitExceededImageView = (ImageView) convertView.findViewById(R.id.approvals_claim_items_limitnotexceeds);
                holder.itemNumberTextView = (TextView) convertView.findViewById(R.id.text_item_number);
                // The default background is saved on first inflation so a recycled row that showed
                // a split item's yellow badge can be restored.
                holder.itemNumberDefaultBackground = holder.itemNumberTextView.getBackground();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.claimitem_checkbox);
                // Visibility is set only when a row is inflated, which works because
                // isLineItemClaim is set once, in setConditions.
                if (!isLineItemClaim) {
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                // One listener per inflated row. It stores the item's claimItemId and checked
                // state in that row's Model, then updates the buttons so approve and reject follow
                // the selection at once.
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    int position1 = (Integer) buttonView.getTag();
                    // The row view may be recycled, so look up the item for the current position
                    modelList.get(position1).setPosition(arrListClaimItem.get(Integer.parseInt(mData.get(position1))).getClaimItemId());
                    modelList.get(position1).setSelected(buttonView.isChecked());
                    enableApproveRejectButtons();
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String categoryName = claimItem.getCategoryName();
            if (categoryName != null && !categoryName.isEmpty()) {
                holder.categoryTextView.setText(categoryName);
                holder.categoryTextView.setVisibility(View.VISIBLE);
            } else
                holder.categoryTextView.setVisibility(View.GONE);

            String expenseDate = claimItem.getExpenseDate();
            if (expenseDate != null) {
                holder.submittedDateTextView.setText(getExpenseDateFormatted(expenseDate));
                holder.submittedDateTextView.setVisibility(View.VISIBLE);
            } else
                holder.submittedDateTextView.setVisibility(View.GONE);

            // Reads the amount through the mData index, which resolves to the same item as
            // claimItem.
            holder.expenseTotalTextView.setText(arrListClaimItem.get(Integer.parseInt(mData.get(position))).getAmount());

            String currencyId = claimItem.getCurrencyId();
            // Shows an empty string when the currency id has no code in master data.
            holder.currencyTypeTextView.setText(MasterData.getCurrencyCode().get(currencyId) != null ? MasterData.getCurrencyCode().get(currencyId) : "");

            // The additional description is preferred over the plain description whenever it is
            // non-empty.
            if (claimItem.getAdditionalDescription() != null && claimItem.getAdditionalDescription().length() > 0) {
                holder.descrTextView.setText(claimItem.getAdditionalDescription());
            } else {
                holder.descrTextView.setText(claimItem.getDescription());
            }

            // Example: item 3 with split 2 shows "3.2" on the yellow badge, and item 3 without a
            // split shows "3" on the saved default background.
            if (claimItem.getItemNumber() == null) {
                holder.itemNumberTextView.setVisibility(View.GONE);
            } else {
                holder.itemNumberTextView.setVisibility(View.VISIBLE);
                String itemNumberToDisplay = claimItem.getItemNumber().toString();
                if (claimItem.getSplitItemNumber() != null) {
                    // Item is a split item
                    itemNumberToDisplay += "." + claimItem.getSplitItemNumber();
                    holder.itemNumberTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_background_yellow));
                } else {
                    holder.itemNumberTextView.setBackground(holder.itemNumberDefaultBackground);
                }
                holder.itemNumberTextView.setText(itemNumberToDisplay);
            }

            // Only a Boolean true shows the attachment icon; null or false hides it.
            if (claimItem.getHasAttachment() != null && claimItem.getHasAttachment())
                holder.claimItemReceiptAttachmentImageView.setVisibility(View.VISIBLE);
            else
                holder.claimItemReceiptAttachmentImageView.setVisibility(View.GONE);

            // Check for Violation
            if (claimItem.getOutOfPolicyDescription() == null)
                claimItem.setOutOfPolicyDescription("");
            // Description null is first replaced by "" on the item, so the equals and split calls
            // cannot see null. The exclamation icon appears when limitExceed is "1" or any policy
            // text exists.
            if ((claimItem.getLimitExceed() != null && claimItem.getLimitExceed().equals("1")) || !claimItem.getOutOfPolicyDescription().equals("")) {
                holder.limitExceededImageView.setImageResource(R.drawable.exclamation);
                holder.limitExceededImageView.setOnClickListener((View v) -> {
                    // Violations are separated by '^'; blank parts are skipped and the rest are
                    // joined with two line separators. Example: "Over limit^^No receipt" splits
                    // into 3 parts, shows two messages with a blank line between them, and passes
                    // 1 as the duration because the split gave 3 or more parts.
                    String[] violations = claimItem.getOutOfPolicyDescription().split("\\^");
                    StringBuilder violationMessage = new StringBuilder();
                    boolean isFirstViolation = true;

                    for (String violation : violations) {
                        if (!violation.trim().isEmpty()) {
                            if (!isFirstViolation) {
                                violationMessage.append(System.getProperty("line.separator"));
                                violationMessage.append(System.getProperty("line.separator"));
                            }
                            violationMessage.append(violation);
                            isFirstViolation = false;
                        }
                    }

                    ToastUtil.showToastInfo(ApprovalsClaimItemsActivity.this, violationMessage.toString(), violations.length >= 3 ? 1 : 0, "Information");
                });
            } else {
                holder.limitExceededImageView.setImageResource(R.drawable.checkmark);
                // Clearing the listener and clickability matters because a recycled row may still
                // carry the previous row's violation listener.
                holder.limitExceededImageView.setOnClickListener(null);
                holder.limitExceededImageView.setClickable(false);
            }
            // On each tap the item's keys are stored in the fields that the fetch task and the
            // permission callback read. approvalsNavigationDecision true opens the receipts screen
            // directly; otherwise, when online and storage writing is allowed, receipts are
            // fetched at ClaimItem level first.
            holder.claimItemReceiptAttachmentImageView.setOnClickListener((View v) -> {
                setNetConnectionAvailability();
                int arrayAdapterPostion = Integer.parseInt(mData.get(position));
                ClaimItemDbm clm = arrListClaimItem.get(arrayAdapterPostion);
                strClaimOrClaimItemPk = clm.getRowId();
                String strClaimOwnerId = null;
                if (objClaimDbm.getOwnerId() != null) {
                    strClaimOwnerId = objClaimDbm.getOwnerId();
                }
                String strClaimItemId = clm.getClaimItemId();
                Log.d("Approval CI", "\nOw: " + strClaimOwnerId + "\nClaimItemId: " + strClaimItemId);
                if (strClaimOwnerId != null && strClaimItemId != null) {
                    // Example: owner 17 and claim item 42 give the path "17/CI/42/".
                    strReceiptPathInAmazonS3 = strClaimOwnerId + "/CI/" + strClaimItemId + "/";

                } else {
                    strReceiptPathInAmazonS3 = null;
                }
                // Stored before the permission check so onRequestPermissionsResult can start the
                // same fetch if permission is granted later.
                lastClaimOrClaimItemIdReceiptsForReceipts = strClaimItemId;
                if (amazonReceiptsUtil.approvalsNavigationDecision(strClaimOrClaimItemPk, "ClaimItem", "2")) {
                    Intent expensenReceiptsintent = new Intent(getApplicationContext(),
                            ApprovalsReceiptsActivity.class);
                    expensenReceiptsintent.putExtra("strUserRole", "2");
                    expensenReceiptsintent.putExtra("receiptId", strClaimOrClaimItemPk);
                    expensenReceiptsintent.putExtra("claimPosition", arrayAdapterPostion);
                    expensenReceiptsintent.putExtra("receiptAttachmentLevel", "ClaimItem");
                    expensenReceiptsintent.putExtra("claimOrClaimItemId", strClaimItemId);
                    startActivity(expensenReceiptsintent);
                } else if (boolNetConnection && PermissionsUtil.canWriteClaimItemReceiptsToLocalStorage(ApprovalsClaimItemsActivity.this, getApplicationContext())) {
                    new LoadFetchApprovalsReceiptsFromAmazonS3(false, lastClaimOrClaimItemIdReceiptsForReceipts).execute();
                }
            });
            holder.checkBox.setTag(position); // Read by the checked-change listener to find the model.
            // The tag is updated first, so if setChecked changes state the listener writes to this
            // row's Model and not to the one the recycled view last showed.
            holder.checkBox.setChecked(modelList.get(position).isSelected());
            return convertView;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView categoryTextView;
            TextView currencyTypeTextView;
            TextView descrTextView;
            TextView submittedDateTextView;
            TextView expenseTotalTextView;
            TextView itemNumberTextView;
            Drawable itemNumberDefaultBackground;
            ImageView claimItemReceiptAttachmentImageView;
            ImageView limitExceededImageView;
            CheckBox checkBox;
        }
    }

    private String getExpenseDateFormatted(String strUnformattedDate) {
        // Formats with the company's date pattern from master data.
        return FormatUtil.asListDate(MasterData.getCompany().getDatePattern(), strUnformattedDate);
    }

    /**
     * Display Alert dialog box with EditText field to capture /add notes against the
     * selected Claim/ClaimItem.
     */

    private void displayAlertDialogAddNotes(String message) {
        // notes is cleared so a reopened dialog never reuses earlier text.
        notes = null;
        AlertDialog.Builder addNotesBuilder = AlertDialogUtil.build(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.approver_dialog_editbox, null);
        final EditText editText = dialogLayout.findViewById(R.id.approver_edittext_dialog);


        addNotesBuilder.setTitle(message);
        addNotesBuilder.setCancelable(false);
        editText.setHint(addNotesMessage);
        // Input is capped at 2000 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        addNotesBuilder.setPositiveButton("Yes", (DialogInterface dialog, int id) -> {
            if (!checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                return;
            }

            // Notes are read only after the connection check passes; when offline the dialog
            // closes and nothing is saved or sent.
            notes = editText.getText().toString().trim();
            switch (asyncType) {
                // Approval accepts empty notes, writes status "A" locally, then sends the request.
                case approveClaims:
                    updateApproveOrRejectStatus(true);
                    syncCall();
                    break;
                // Rejecting needs non-empty notes; empty notes show pleaseAddNotesMessage and
                // nothing is written or sent.
                case rejectClaim:
                    if (!notes.equals("")) {
                        updateApproveOrRejectStatus(false);
                        syncCall();
                    } else {
                        displayAlertDialogOk(pleaseAddNotesMessage);
                    }
                    break;
                // Item rejection puts the notes on the claim for the request but writes no local
                // status.
                case rejectClaimItem:
                    if (!notes.equals("")) {
                        objClaimDbm.setNotes(notes);
                        syncCall();
                    } else {
                        displayAlertDialogOk(pleaseAddNotesMessage);
                    }
                    break;

                default:
                    break;
            }

        });
        addNotesBuilder.setNegativeButton("No", (DialogInterface dialog, int id) -> {
        });

        addNotesBuilder.setView(dialogLayout);
        addNotesBuilder.show();
    }

    /**
     * Sets the claim's notes and writes "A" when approved or "R" otherwise. This runs before
     * syncCall, so the local write does not depend on the server response.
     */
    private void updateApproveOrRejectStatus(boolean approved) {
        ClaimDbDao mClaimDbDao = new ClaimDbDao();
        if (approved) {
            objClaimDbm.setNotes(notes);
            mClaimDbDao.updateClaimReportStatus("A", notes, objClaimDbm);
        } else {
            objClaimDbm.setNotes(notes);
            mClaimDbDao.updateClaimReportStatus("R", notes, objClaimDbm);
        }

    }

    private void syncCall() {
        if (BaseActivity.checkInternetConnection()) {
            // The task copies asyncType when it is built, so a later tap that changes the field
            // cannot alter a request already running.
            new ApproverAsyncTask(asyncType).execute();
        }
    }

    /**
     * Shows the server response and closes the activity on OK; a null message shows nothing and
     * the activity stays open.
     */
    private void displayAlertDialogOkFinish(String message) {
        if (message != null) {
            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setCancelable(false);
            builder.setMessage(message);

            builder.setPositiveButton("OK", (DialogInterface dialog, int id) -> {
                // User clicked OK button
                finish();

            });

            try {
                builder.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim item show alert finish dialog box error");
            }

        }
    }

    /**
     * Same as displayAlertDialogOkFinish, except the activity stays open after OK.
     */
    private void displayAlertDialogOk(String message) {
        if (message != null) {
            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setCancelable(false);
            builder.setMessage(message);

            builder.setPositiveButton("OK", (DialogInterface dialog, int id) -> {
                // User clicked OK button

            });

            try {
                builder.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim item show alert OK dialog box error");
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return from item or receipt screens.
        claimItemsList.invalidateViews();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {

        // These three checks are separate ifs, not else-branches, so more than one can run on a
        // single press.
        if (handleBackPressOnNavigationDrawer() == true) {
            boolCheckClaimPosition = true;
            super.onBackPressed();
        }
        // Both extras default to true when absent, so an intent without them leads back to the
        // approvals claims list.
        if (getIntent().getBooleanExtra("isNotification", true)) {
            if (getIntent().getBooleanExtra("isFromPushNotification", true)) {
                startActivity(new Intent(this, ApprovalsClaimsListActivity.class));
                super.onBackPressed();
            } else {
                startActivity(new Intent(this, MessagesScreenActivity.class));
                super.onBackPressed();
            }
        }
        // After importing a credit card item, back leads to the credit card items list instead.
        if(routePathEnum == RoutePathEnum.IMPORT_CC_ITEM){
            startActivity(new Intent(this, CreditCardItemsListActivity.class));
            finish();
        }

    }

    /**
     * Stores whether an internet connection is currently available.
     */
    private void setNetConnectionAvailability() {
        // Cached so the receipt-icon handler can choose whether to fetch receipts.
        boolNetConnection = BaseActivity.checkInternetConnection();
    }

    /**
     * onPreExecute shows a progress dialog and keeps the screen on, doInBackground sends the
     * request, and onPostExecute shows the response in a dialog that closes the activity, then
     * clears the keep-screen-on flag.
     */
    private class ApproverAsyncTask extends AsyncTask<String, String, Void> {
        private String message = "";
        private String actionMessage = "";
        private ProgressDialog dialog;
        private Constants.approverAction asyncType;

        public ApproverAsyncTask(Constants.approverAction asyncType) {
            this.asyncType = asyncType;
        }

        @Override
        protected void onPreExecute() {
            actionMessage = ApproverClaimUtil.getActionMessage(asyncType);
            Log.d("Approval Claim Items", actionMessage + " preExecute ");
            dialog = AlertDialogUtil.CreateProgressDialog(ApprovalsClaimItemsActivity.this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dialog.setMessage(actionMessage);
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim item async show dialog box error");
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("Approval Claim Items", actionMessage + " doInBackGround before message");
            try {
                // An exception here is only logged, and message keeps its empty initial value.
                message = onApproverAction(asyncType);
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim item async on approver error");
            }

            Log.d("Approval Claim Items", actionMessage + " doInBackGround after message: " + message);
            return null;

        }

        @Override
        protected void onPostExecute(Void unused) {

            Log.d("Approval Claim Items", actionMessage + " onPostExecute ");
            dismissProgressDialog();
            displayAlertDialogOkFinish(message);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void onProgressUpdate(String... values) {

            dialog.setMessage(values[0]);

        }

        private void dismissProgressDialog() {

            // The progress dialog is dismissed only if it is still showing, and dismiss errors are
            // logged.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();

                } catch (Exception e) {
                    ErrorLogger.log(e, "Approval claim item async dismiss dialog box error");
                }
            }
        }

        /**
         * approveClaims and rejectClaim send the whole-claim form. rejectClaimItem gathers the
         * claimItemIds of the ticked rows and sends a whole-claim reject when every row is ticked
         * with an id. Example: 4 rows, 4 ticked gives REJECT_CLAIMS; 2 ticked gives a line-item
         * reject carrying those 2 ids. Any exception returns the connection-failed string.
         */
        public String onApproverAction(Constants.approverAction actionName) {
            String response = "";
            try {
                WSFetchAndUploadHelper wsFetcherAndUploader = new WSFetchAndUploadHelper();
                switch (actionName) {
                    case approveClaims:
                        // To approve a Claim

                        response = wsFetcherAndUploader.approveOrRejectClaim(ApproverClaimUtil.getApproverFormSingle(objClaimDbm), WbxWebServiceType.APPROVE_CLAIMS_SERVICE_ID);

                        break;
                    case rejectClaim:
                        // To Reject a Claim,
                        response = wsFetcherAndUploader.approveOrRejectClaim(ApproverClaimUtil.getApproverFormSingle(objClaimDbm), WbxWebServiceType.REJECT_CLAIMS_SERVICE_ID);

                        break;
                    case rejectClaimItem:
                        // To Reject Claim Items
                        if (modelList != null && modelList.size() > 0) {
                            List<Long> claimItems = new ArrayList<>();
                            for (Model model : modelList) {
                                if (model.isSelected() && model.getPosition() != null) {
                                    // A claimItemId that isn't numeric makes parseLong throw, and
                                    // the catch below then returns the connection-failed message.
                                    claimItems.add(Long.parseLong(model.getPosition()));
                                }
                            }

                            if (claimItems.size() == modelList.size()) {
                                response = wsFetcherAndUploader.approveOrRejectClaim(ApproverClaimUtil.getApproverFormSingle(objClaimDbm), WbxWebServiceType.REJECT_CLAIMS_SERVICE_ID);
                            } else {
                                response = wsFetcherAndUploader.approveOrRejectClaim(ApproverClaimUtil.getApproverFormForLineItems(objClaimDbm, claimItems), WbxWebServiceType.REJECT_LINE_ITEM_SERVICE_ID);
                            }
                        }
                        break;
                }

            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim item async reject or approve error");
                response = SubApp.getApp().getString(R.string.user_connection_to_server_failed);
            }

            return response;
        }

    }

    /**
     * AsyncTask implementation to fetch the Approvals Receipts from Amazon S3
     * using a background process.
     */
    private class LoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String, String, Void> {

        private final ProgressDialog dialog;
        private final boolean isClaimOrItem;
        private final String claimOrClaimItemId;

        private boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;

        public LoadFetchApprovalsReceiptsFromAmazonS3(boolean isClaimOrItem, String claimOrClaimItemId) {
            this.dialog = AlertDialogUtil.CreateProgressDialog(ApprovalsClaimItemsActivity.this);
            this.isClaimOrItem = isClaimOrItem;
            this.claimOrClaimItemId = claimOrClaimItemId;
        }

        @Override
        protected void onPreExecute() {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dialog.setMessage(fetchReceiptMessage);
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim item fetch show dialog box error");
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                if (isClaimOrItem) {
                    // A failed or throwing fetch leaves the flag false, so no screen opens
                    // afterwards.
                    boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil.fetchReceiptsServer(strReceiptPathInAmazonS3, strClaimOrClaimItemPk, "Claim", "2");
                } else {
                    boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil.fetchReceiptsServer(strReceiptPathInAmazonS3, strClaimOrClaimItemPk, "ClaimItem", "2");
                }
            } catch (Exception e) {
                ErrorLogger.log(e, "Approval claim item fetch receipts error");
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

                } catch (Exception e) {
                    ErrorLogger.log(e, "Approval claim item fetch dismiss dialog box error");
                }

            }


            // The receipts screen opens only after a successful fetch, and it gets the level that
            // matches the fetch.
            if (boolFetchApprovalsReceiptsFromAmazonS3 == true) {
                Intent expensenReceiptsintent = new Intent(getApplicationContext(), ApprovalsReceiptsActivity.class);
                expensenReceiptsintent.putExtra("receiptId", strClaimOrClaimItemPk);
                expensenReceiptsintent.putExtra("strUserRole", "2");
                expensenReceiptsintent.putExtra("claimOrClaimItemId", claimOrClaimItemId);

                if (isClaimOrItem) {
                    expensenReceiptsintent.putExtra("receiptAttachmentLevel", "Claim");
                } else {
                    expensenReceiptsintent.putExtra("receiptAttachmentLevel", "ClaimItem");
                }


                startActivity(expensenReceiptsintent);
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Both DAOs are closed after super.onDestroy.
        if (mClaimDbHelper != null) {
            mClaimDbHelper.close();
        }
        if (mClaimItemDbHelper != null) {
            mClaimItemDbHelper.close();
        }
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // The navigation bar's action button is always off on this screen.
        enableActionButton(false);
    }

    private void enableActionButton(boolean shouldEnable) {
        navBarControl.enableActionButton(shouldEnable);
    }

    private void approveClick(View v) {
    }

}
