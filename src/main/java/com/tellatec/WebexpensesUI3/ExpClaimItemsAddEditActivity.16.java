package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDualRadio;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.LinearLayoutWithVisibilityEvent;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customControls.NavBarButtonBarItem;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadLocalReceiptsCC;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadOneReceiptToAmazon;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncRequestForResponse;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemAddEditValidationService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SaveResultDTO;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for adding or editing a claim item, also used for credit card items and saved-in-progress
 * items. It hosts the mileage and per diem helpers through the interfaces it implements, and they
 * read and write its form fields.
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    private String routeDeviatesMessage;

    //mileage related
    private HashMap<String, String> hashMapCategoryTravel;
    private HashMap<String, String> hashMapCategoryTravelAndMileage;
    private String strCategoryId;

    private Long predictedCurrencyId;
    private boolean isFromDashboardReceiptItem;


    /**
     * A helper method to find whether perUnit editText is visible to the user.
     *
     * @return true if perUnit is visible, otherwise false.
     */
    public boolean isPerUnitVisible(){
        // Only VISIBLE counts. Both INVISIBLE and GONE return false.
        return(editSpendUnits.getVisibility() == View.VISIBLE);
    }

    /**
     * returns corresponding {@link OffsetMileageTypes} based on position of
     * the spinnerMileageOffsetType
     */
    public OffsetMileageTypes getOffsetMileageType() {
        // Spinner positions follow the order of OffsetMileageTypes.values(). For example, position
        // 2 returns values()[2].
        int mileageOffSetItemPosition = spinnerMileageOffsetType.getSelectedItemPosition();
        // Position zero, a negative position, or a position past the last enum constant all give
        // NO_OFFSET.
        if(mileageOffSetItemPosition > 0 && mileageOffSetItemPosition < OffsetMileageTypes.values().length) {
            return OffsetMileageTypes.values()[mileageOffSetItemPosition];
        }else {
            return OffsetMileageTypes.NO_OFFSET;
        }
    }

    /**
     * set editTextTotal after mileageCalculation
     *
     * @param value which is to be set to the total after mileageCalculation
     */
    public void setTotalUnitsAfterMileageOffset(String value) {
        afterMileageOffsetTotal.setText(value);
    }

    /**
     * a method to return layoutMileageOffset's View
     * @return View that represent layoutMileageOffset
     */
    public LinearLayout getLayoutOffsetMileage(){
        return layoutOffsetMileage;
    }

    /**
     * a method to get perUnit
     * @return the text of the perUnit field
     */
    public String getSpendUnitsText() {
        return editSpendUnits.getText();
    }

    /**
     * helper method to focus cursor on perUnit
     */
    public void focusSpendUnitsText(){
        editSpendUnits.requestTextFocus();
    }

    /**
     * perDiem Service instance
     */
    private PerDiemService perDiemService;

    /**
     * Controls behavior of the activity according to various instance states like
     * claim is attached, claimItem/sip selected, item is sip etc...
     */
    private ClaimItemStateService instanceState;

    /**
     * Stays false unless set elsewhere, so the mileage units field is only locked once this is
     * turned on.
     */
    private boolean isCompanyLockDistanceVerificationEnabled = false;

    /**
     * a method to get PerDiemService
     * @return perDiemService
     */
    public PerDiemService getPerDiemService() {
        return perDiemService;
    }
    private long longClaimItemInsertedId;

    private Boolean initialClientSelection;
    private List<AttendeeDbm> listAttendee;
    private Long attendeeOption;


    /**
     * validation helper
     */
    private ClaimItemAddEditValidationService validation;

    public FormListRowEditText getEditTextDescription()
    {
        return  editDescription;
    }

    public Long getAttendeeOption() {
        return attendeeOption;
    }

    /**
     * @return the extraAttendeeDetails true if edit text to enter Attendee details visible or
     * false otherwise
     */
    public Boolean getExtraAttendeeDetails() {
        return extraAttendeeDetails;
    }

    public String getEditTextNoOfAttendeesValue() {
        return editNoOfAttendees.getText();
    }

    /**
     * @return the listAttendee is list that contain all Attendees
     */
    public List<AttendeeDbm> getListAttendee() {
        return listAttendee;
    }

    public void setSpendLimitExceedFlag(int spendLimitExceedFlag) {
        this.spendLimitExceedFlag = spendLimitExceedFlag;
    }

    private int spendLimitExceedFlag;

    private Boolean extraAttendeeDetails;

    public boolean isExtraDetailVisible() {
        return editExtraDetail.getVisibility() == View.VISIBLE;
    }

    public String getExtraDetailValue() {
        return editExtraDetail.getText();
    }

    public String getVatAmountValue() {
        return textVatAmount.getText();
    }

    public boolean isVatLayoutVisible() {
        return linearLayoutVatrateView.getVisibility() == View.VISIBLE;
    }

    public void setSipOnCategorySelection() {
        setOnCategorySelection(true);
    }

    public void setInitialClientSelection(Boolean initialClientSelection) {
        this.initialClientSelection = initialClientSelection;
    }

    private FormListRowAutoComplete editTravelFrom;
    private FormListRowAutoComplete editTravelTo;
    private LinearLayout listViewTravelViaWrapper;

    @Override
    public LinearLayout getGetViewTravelViaWrapper() {
        return listViewTravelViaWrapper;
    }

    private FormListRowCategory spinnerCategory;

    private FormListRowDatePicker ciDatePicker;
    private FormListRowEditText editMileageunits;
    private FormListRowEditText mileageOffset;
    private FormListRowEditText afterMileageOffsetTotal;

    private FormListRowEditText editSpendUnits;

    private FormListRowEditText editNoOfAttendees;

    private FormListRowEditText editExtraDetail;

    private FormListRowEditText textVatAmount;

    private ClaimItemDbm creditCardItem;
    private FormListRowCheckbox checkboxReceipt;
    private FormListRowSpinner spinnerVatRate;
    private FormListRowSpinner spinnerClientAccountsClerk;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerMileageOffsetType;

    private FormListRowEditText editDescription;

    private LinearLayout vatLayout;
    private LinearLayout linearLayoutVatrateView;
    private LinearLayout layoutOffsetMileage;
    private LinearLayoutWithVisibilityEvent linearLayoutMileageUnitsView;
    private FormListRowSpinner spinnerMileageRate;
    private FormListRowDualRadio vatRadio;
    private FormListRowCheckbox isCorporateCardCheckbox;

    private SaveInProgressEditService saveInProgressEdit;
    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;

    private List<SplitPm> listSplit;

    private String travelDetails;
    private PairingCredential pairingCredential;

    /**
     * Enables or disables the mileage related fields. The mileage units stay locked when the
     * selected category is a travel and mileage category and the company locks distance verification.
     */
    private void setMileageRelatedFieldsEnabled(boolean enable) {
        // Map values are strings read with Boolean.parseBoolean. A category missing from the map,
        // or holding any text other than "true" in any case, counts as not matching.
        boolean isTravelAndMileageCategory = hashMapCategoryTravelAndMileage.get(strCategoryId) != null
                && Boolean.parseBoolean(hashMapCategoryTravelAndMileage.get(strCategoryId));
        boolean isTravelCategory = hashMapCategoryTravel.get(strCategoryId) != null
                && Boolean.parseBoolean(hashMapCategoryTravel.get(strCategoryId));
        spinnerCategory.setEnabled(enable);
        ciDatePicker.setEnabled(enable);
        // Units stay locked only when all three conditions hold, whatever value enable has. The
        // other mileage fields always follow enable.
        if (isTravelAndMileageCategory && isTravelCategory && isCompanyLockDistanceVerificationEnabled) {
            editMileageunits.setEnabled(false);
        } else {
            editMileageunits.setEnabled(enable);
        }
        spinnerMileageOffsetType.setEnabled(enable);
        spinnerMileageRate.setEnabled(enable);
    }

    public boolean isLineItemApproverVisible() {
        return spinnerClientApprovers.getVisibility() == View.VISIBLE;
    }

    public boolean isLineItemAccountsVisible() {
        return spinnerClientAccountsClerk.getVisibility() == View.VISIBLE;
    }

    private void populateIntentWithTravelInformation(Intent intent) {
        // From and to are sent trimmed of surrounding whitespace.
        intent.putExtra("from", editTravelFrom.getText().trim());
        intent.putExtra("to", editTravelTo.getText().trim());
        intent.putExtra("travelDetails", travelDetails);
        intent.putExtra("claimItemDirty", isDirty());
    }

    private Long getClaimId() {
        // Returns null when no claim is held or it has no id. The id is kept as a string, so a
        // non-numeric value throws NumberFormatException.
        return instanceState.hasClaimDbm() && instanceState.getClaimDbm().getClaimId() != null
                ? Long.valueOf(Long.parseLong(instanceState.getClaimDbm().getClaimId())) : null;
    }

    /**
     * To set edit text values using
     */
    private void setMileageUnitDistanceLabel(FormListRowEditText textView, String value) {
        // For example, value "Miles" gives "No. of Miles", "Offset Miles" and "Total Miles".
        textView.setText(String.format("No. of %s", value));
        mileageOffset.setText(String.format("Offset %s", value));
        afterMileageOffsetTotal.setText(String.format("Total %s", value));
    }

    public void showNoInternetConnectionMessage(){
        AlertDialog.Builder dialog  = AlertDialogUtil.build(this);
        // Not cancelable, so only the OK button closes it.
        dialog.setCancelable(false);
        dialog.setMessage(SubApp.getApp().getString(R.string.alert_dialog_box_no_internet_connection));
        dialog.setPositiveButton("OK", (dialog1, which) -> {
            // on pressing ok, do nothing and close the dialog
        });
        dialog.show();
    }

    /**
     * Method to save credit card item to api
     * @param view
     */
    private void saveCreditCardItem(View view){

        // Nothing is built or sent when the VAT amount fails validation.
        if(validation.validateVatAmount(this)) {
            ClaimItemFormWsm claimItemForm = this.getClaimItemFromForm();

            // The id taken from the form wins. The loaded credit card item's id is used only when
            // the form has none.
            if(claimItemForm.getCreditCardItemId() == null){
                claimItemForm.setCreditCardItemId(this.creditCardItem.getCreditCardItemId());
            }

            // Approver and accounts clerk are always cleared on a credit card item save.
            claimItemForm.setUserByAccountsClerk(null);
            claimItemForm.setUserByApprover(null);

            claimItemForm.setReceipts(new ArrayList<>());
            final List<ReceiptDbm> localReceiptDbms = new ArrayList<>();

            List<Receipt> receipts = receiptCoordinatorService.getAttachedReceipts();

            List<Receipt> amazonReceipts = new ArrayList<>();
            // Every attached receipt is re-pointed at the credit card item's row before the save
            // request is built.
            for(int i=0;i < receipts.size();i++){
                receipts.get(i).getReceiptDbm().setClaimItemPk(creditCardItem.getRowId());
                if(receipts.get(i).getReceiptDbm().getReceiptPath().contains("/U/") ){
                    amazonReceipts.add(receipts.get(i));
                }

                // Local receipts are not sent with the form. They are uploaded after the server
                // returns a claim item id.
                if(receipts.get(i).getReceiptDbm().getResourceRootType().equals(ReceiptSourceType.LOCAL)){
                    localReceiptDbms.add(receipts.get(i).getReceiptDbm());
                }else {
                    for (Receipt receipt : amazonReceipts) {
                        //map each receipt's receiptDbm into the ClaimItemFormWsm object
                        ReceiptModelWsm receiptModelWsm = new ReceiptModelWsm();
                        // Each receipt sent with the form is marked neither deleted nor moved, and
                        // carries only its name and guid.
                        receiptModelWsm.setDeleted(false);
                        receiptModelWsm.setMoved(false);
                        receiptModelWsm.setFileName(receipt.getReceiptDbm().getReceiptName());
                        receiptModelWsm.setGuid(receipt.getReceiptDbm().getGuid());
                        claimItemForm.getReceipts().add(receiptModelWsm);
                    }
                }
            }

            // handle attempting to save any updated splits for the claim item
            handleSplit(creditCardItem, this.listSplit);

            // True only when an existing claim item is loaded and at least one receipt is
            // attached.
            claimItemForm.setHasClaimItemAttachment(instanceState.hasClaimItemDbm() && !receipts.isEmpty());

            new AsyncRequestForResponse<>(
                    () -> this,
                    new AsyncTaskDelegate<String, SaveResultDTO>() {

                        @Override
                        public void onAsyncTaskFail(String result) {
                            ToastUtil.showToast(ExpClaimItemsAddEditActivity.this/**activity*/,  ExpClaimItemsAddEditActivity.this.getResources().getString(R.string.credit_card_item_save_error) /**content*/, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onAsyncTaskSuccess(SaveResultDTO resultDto) {
                            if (resultDto.isOk()) {

                                // Without a returned claim item id, local receipts are not
                                // uploaded and success is reported straight away.
                                if(resultDto.getClaimItemId() != null) {
                                    // Holds the credit card item's local row id, not the id
                                    // returned by the server.
                                    longClaimItemInsertedId = Long.parseLong(creditCardItem.getRowId());

                                    if(localReceiptDbms.size() > 0) {
                                        // The upload uses the server's claim item id. Success is
                                        // reported from its callback, and the return stops it from
                                        // being reported a second time.
                                        new AsyncLoadLocalReceiptsCC(dbms -> handleSaveCcSuccess(), resultDto.getClaimItemId())
                                                .execute(localReceiptDbms.toArray(new ReceiptDbm[0]));
                                        return;
                                    }
                                }

                                handleSaveCcSuccess();
                            } else {
                                ToastUtil.showToast(ExpClaimItemsAddEditActivity.this/**activity*/,  ExpClaimItemsAddEditActivity.this.getResources().getString(R.string.credit_card_item_save_error) /**content*/, Toast.LENGTH_LONG);
                            }
                        }
                    },
                    WbxWebServiceType.CREDIT_CARD_ITEM_SAVE, new TypeToken<SaveResultDTO>(){}
            ).execute(claimItemForm);
        }
    }

    private void handleSaveCcSuccess(){
        ToastUtil.showToast(ExpClaimItemsAddEditActivity.this/**activity*/, getResources().getString(R.string.credit_card_item_save_success)/**content*/, Toast.LENGTH_LONG);

        // After a successful save the user is sent to the credit card items list.
        Activity activity = getActivity();
        Intent intent = new Intent(activity, CreditCardItemsListActivity.class);
        activity.startActivity(intent);
    }

    private void toggleMileageWarningIndicator(boolean hasDeviation){

        // No indicator is shown when the units field is missing or hidden, or when the company's
        // distance calculation type is true.
        if(this.editMileageunits == null || this.linearLayoutMileageUnitsView == null || this.linearLayoutMileageUnitsView.getVisibility() == View.GONE || MasterData.getCompany().getDistanceCalculationType()) {
            return;
        }

        // Slot 2 is the right-hand drawable, in the left, top, right, bottom order also used by
        // setCompoundDrawablesWithIntrinsicBounds below.
        boolean hasWarningIndicator = this.editMileageunits.getEditTextCompoundDrawables()[2] != null;

        // Does nothing when the icon already matches the deviation state, so the listener is not
        // replaced on every call.
        if ((hasWarningIndicator && hasDeviation) || (!hasWarningIndicator && !hasDeviation))
            return;


        if(hasDeviation) {

            this.editMileageunits.setCompoundDrawablesWithIntrinsicBounds(null, null, SubApp.getApp().getDrawable(R.drawable.exclamation), null);
            this.editMileageunits.setOnEditTextTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The icon sits in the right padding, between the field's right edge and that
                    // edge plus its total right padding. Raw screen X is compared against this
                    // range.
                    int drawableStartEdge =
                            this.editMileageunits.getEditTextRight()
                                    + this.editMileageunits.getEditTextTotalPaddingRight();

                    if (this.editMileageunits.getEditTextRight() <= event.getRawX() && event.getRawX() <= drawableStartEdge) {
                        ToastUtil.showToastTop(this, this.routeDeviatesMessage, Toast.LENGTH_LONG);
                        // Consuming the touch stops the field from also handling a tap on the
                        // icon. Touches elsewhere return false and pass through.
                        return true;
                    }
                }
                return false;
            });

        } else {
            this.editMileageunits.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            // The touch listener is removed together with the icon, so taps no longer show the
            // deviation message.
            this.editMileageunits.setOnEditTextTouchListener(null);
        }

    }

    private void toggleVatView(boolean enable) {
        vatLayout.setEnabled(enable);
        vatRadio.setEnabled(enable);
    }

    private void resetVatRateAndAmount() {
        //We set it to 0 to indicate the default value
        spinnerVatRate.setSelection(0);
        // Pairs with selection 0 so that rate and amount both show the default.
        textVatAmount.setText("0.00");
    }

    private void receiptsAvailable(boolean available)
    {
        checkboxReceipt.setChecked(available);
    }

    private void importToTheClaim(View view){
        // With a claim attached this is a plain save. Otherwise the item must pass import
        // validation first.
        if(this.instanceState.isClaimAttached()) {
            updateCorporateCardPrefference();
            this.saveToReceipts(view);
        } else {
            if(this.saveInProgressEdit.importToClaimValidation()) {
                updateCorporateCardPrefference();

                // With no receipt guid, the receipt held in memory is stored locally and uploaded
                // before the import. Importing happens only in the upload callback.
                if(this.saveInProgressEdit.getReceiptGuid() == null) {
                    ReceiptDbm prepopulateForAddEditThenToReceiptsReceiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
                    if (prepopulateForAddEditThenToReceiptsReceiptDbm != null) {
                        // The row id comes from the local insert and is set before the receipt is
                        // uploaded.
                        prepopulateForAddEditThenToReceiptsReceiptDbm.setRowId(Long.toString(new ReceiptDbDao().createReceipt(prepopulateForAddEditThenToReceiptsReceiptDbm)));

                        // the uploaded receipt carries the selected payment method and the predicted currency
                        prepopulateForAddEditThenToReceiptsReceiptDbm.setPaymentMethod(this.isCorporateCardChecked() ? "CREDIT_CARD" : "CASH");
                        prepopulateForAddEditThenToReceiptsReceiptDbm.setAcrCurrency(predictedCurrencyId);

                        new AsyncLoadOneReceiptToAmazon(() -> this, (receiptDbm) -> {
                            // The uploaded receipt replaces the in-memory one so the import that
                            // follows uses it.
                            MemoryUtil.add(JourneyKeyEnum.RECEIPT_DBM.getKey(), receiptDbm);
                            this.saveInProgressEdit.importToClaim(true, this.isCorporateCardChecked());

                        }, this, true).execute(prepopulateForAddEditThenToReceiptsReceiptDbm);
                    }
                } else {
                    this.saveInProgressEdit.importToClaim(true, this.isCorporateCardChecked());
                }
            } else {
                toast(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_import_to_claim_error)));
            }
        }
    }

    private void updateCorporateCardPrefference() {
        // The preference is written only while the checkbox is shown. A failed save is only
        // logged, and the flow continues.
        if(this.isCorporateCardCheckbox.getVisibility() == View.VISIBLE) {
            try {
                PairingCredentialsUtil.updateIsCorporateCardDefaultForPairingRecord(pairingCredential, this.isCorporateCardCheckbox.isChecked());
            } catch (DevicePairingSaveFailedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        isCorporateCardCheckbox = new FormListRowCheckbox(this);

        // Menu order: import to claim first, then save to receipts. The second label depends on
        // whether the item is in progress.
        navBarControl.addMenuItem(new CustomLabelService().applyStringLabel("claim.title", SubApp.getApp().getString(R.string.SIP_CREATE_CI_TITLE)), this::importToTheClaim);
        navBarControl.addMenuItem(new CustomLabelService().applyStringLabel("claim.receipts", this.instanceState.isSip() ?
                SubApp.getApp().getString(R.string.claimitem_addedit_save_sip_receipt) :
                SubApp.getApp().getString(R.string.claimitem_addedit_add_receipt)), this::saveToReceipts);
        configureActionButton(this.isCorporateCardChecked(), false);

        if(this.getIntent() != null){

            // The flag is only ever set to true here. It stays false when the extra is absent.
            if(this.getIntent().getBooleanExtra("isFromDashboardReceiptItem", false))
            {
                this.isFromDashboardReceiptItem=this.getIntent().getBooleanExtra("isFromDashboardReceiptItem", false);
            }

        }

        // In-progress items and items opened from a dashboard receipt highlight Receipts. All
        // others highlight Claims.
        if( this.instanceState.isSip() || this.isFromDashboardReceiptItem) {
            this.navBarControl.setHighlightedButton(NavBarButtonBarItem.RECEIPTS);
        } else {
            this.navBarControl.setHighlightedButton(NavBarButtonBarItem.CLAIMS);
        }
    }

    /**
     * Picks one of three modes. With a claim attached, confirm saves to receipts and both the menu
     * and the action button are disabled. In credit card mode, confirm saves the credit card item
     * and the menu is disabled. Otherwise either confirm saves to receipts or, when
     * applyConfirmAsActionButton is false, confirm has no handler and the menu is enabled instead.
     */
    public void configureActionButton(boolean applyConfirmAsActionButton, boolean canDisplayCreditCardSubmitButton) {

        if(this.instanceState.isClaimAttached()) {

            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::saveToReceipts);

            //only allow saving to the claim
            navBarControl.enableMenu(false);
            navBarControl.enableActionButton(false);
        }
        else if(canDisplayCreditCardSubmitButton) {
            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::saveCreditCardItem);

            navBarControl.enableMenu(false);
        } else {
            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, applyConfirmAsActionButton ? this::saveToReceipts : null);
            navBarControl.enableMenu(!applyConfirmAsActionButton);
        }
    }

    private void saveToReceipts(View view){
        // The corporate card preference is written and focus cleared before the save click runs.
        this.updateCorporateCardPrefference();
        this.clearCurrentFocus();


        this.imageButtonSaveClick();
    }
}
