package com.tellatec.WebexpensesUI3;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowActionable;
import com.tellatec.WebexpensesUI3.customControls.FormListRowButton;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDualRadio;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.IntentKeys;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.vision.AutoVisionService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity class for the claim item add / edit screen
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity,
        MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    //=== String literals and text entry hints ==+ i18n supported
    public final static int CLAIMANT_JOURNEY = 5;

    private String
            addClaimItemMessage, editClaimItemMessage, addClaimItemOfflineMessage,
            editClaimItemOfflineMessage, spendLimitExceededCannotSave,
            editClaimItemOfflineMessageWithItemNum, editClaimItemMessageWithItemNum,
            noAttendeeToViewMessage, addReceiptItemMessage;

    public CO2Service co2Service;

    private FormListRowEditText editTextAmount, editTextPerDiemUnits, editMileageunits;

    private FormListRowCheckbox checkboxReceipt, isCorporateCardCheckbox;

    private FormListRowDatePicker ciDatePicker;
    private FormListRowButton perDiemV3CalculateButton;
    // Other fields and Controls

    private String extraDetailMessage, enterExpenseDateMessage, enterAmountMessage, routeDeviatesMessage,
            dataLostAndNewReceiptsAlertMessage, dataLostAlertMessage, selectSplitCategoryMessage, fetchReceiptMessage,
            enterSplitAmountOrPercentageMessage, enterSplitDescriptionMessage, selectSplitClientMessage,
            selectSplitSubClientMessage, selectSplitVendorMessage, selectSplitSubVendorMessage;

    // Passed along to per diem amount updates
    private boolean initialState;

    private HeaderControl headerControl;

    private FormListRowActionable buttonAddSplit, buttonAddAttendee;
    private boolean loading, isOpeningSplit, isOpeningAttendee, isReadOnly, isFromDashboardClaimItem,receiptRequiredForCat;
    private int intAttendeeReadOnly;

    private RoutePathEnum routePathEnum;
    private ClaimItemDbm creditCardItem;

    private FormListRowDualRadio vatRadio;
    private ClaimItemStateService instanceState;

    private MileageService mileage;
    private AutoVisionService autoVisionService;
    private TravelService travel;
    private PerDiemService perDiemService;
    private SaveInProgressEditService saveInProgressEdit;
    private PairingCredential pairingCredential;
    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built first from the launch intent, because the header, the listeners and the receipt
        // and VAT setup all query it.
        instanceState = new ClaimItemStateService(getIntent());
        mileage = new MileageService(this);
        travel = new TravelService(this);
        co2Service = new CO2Service(this);
        perDiemService = new PerDiemService(this);
        saveInProgressEdit = new SaveInProgressEditService(this);

        setContentView(R.layout.activity_exp_claimitems_addedit); // Renders the standard layout.

        receiptCoordinatorService = new ClaimItemReceiptCoordinatorService<>(this, true);
        Intent startIntent = getIntent();
        routePathEnum = RoutePathEnum.fromIntent(startIntent);
        creditCardItem = IntentKeys.CC_ITEM.fromIntent(startIntent, ClaimItemDbm.class);

        if(instanceState.isAcr()) {
            // Created only for ACR, so every later use must stay behind an isAcr() check.
            autoVisionService = new AutoVisionService(this);
        }

        // Must run before the header text is chosen below, because every header message field is
        // null until it is filled in here.
        applyCustomLabelOnCreate();

        headerControl = findViewById(R.id.header);

        Intent intentRef = getIntent();
        // The presence of the "strSelectedClaimItemPk" extra decides edit versus add. Connectivity
        // picks the online or offline wording.
        if (intentRef != null && intentRef.getStringExtra("strSelectedClaimItemPk") != null) {
            if (BaseActivity.checkInternetConnection()) {
                headerControl.setText(editClaimItemMessage);
            } else {
                headerControl.setText(editClaimItemOfflineMessage);
            }
        } else {
            if (BaseActivity.checkInternetConnection()) {
                if (instanceState.isAcr()) {
                    headerControl.setText(addReceiptItemMessage);
                } else if (routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM) {
                    headerControl.setText(getResources().getString(R.string.credit_card_add_edit_title));
                } else {
                    headerControl.setText(addClaimItemMessage);
                }
            } else {
                headerControl.setText(addClaimItemOfflineMessage);
            }
        }

        setView();
        // Replaces the title set above with the numbered variant when the edited item has an item
        // number. The format strings must contain one placeholder for it.
        if (getIntent() != null && getIntent().getStringExtra("strSelectedClaimItemPk") != null
                && instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getItemNumber() != null) {
            if (BaseActivity.checkInternetConnection()) {
                headerControl.setText(String.format(editClaimItemMessageWithItemNum,
                        instanceState.getClaimItemDbmInEdit().getItemNumber()));
            } else {
                headerControl.setText(String.format(editClaimItemOfflineMessageWithItemNum,
                        instanceState.getClaimItemDbmInEdit().getItemNumber()));
            }
        }

        if (getIntent() != null &&
                getIntent().getBooleanExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), false)) {
            // The flag is only ever set to true here, so it stays false when the extra is absent.
            isFromDashboardClaimItem = getIntent().getBooleanExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), false);
        }

        // Register for key down for Distance text box - Mileage section.
        editMileageunits.setOnKeyListener((v, keyCode, event) -> {
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(),
                    getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            // Returning false leaves the key event unconsumed, so the field still receives the
            // typed character after the amount is recalculated.
            return false;
        });

        editMileageunits.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // The CO2 figure is recomputed once, when focus leaves the distance field, rather
                // than on every key.
                co2Service.handleMileageUnitsChange();
            }
        });

        editTextAmount.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // The VAT amount is derived from the amount only while the VAT rate option is in
                // use. An amount typed directly by the user is never overwritten.
                if (!isVatAmountChecked()) {
                    if (editTextAmount.getText() != null)
                        setVatAmount(editTextAmount.getText().trim());
                    else {
                        // An amount field with no text is reset to "0.00" instead of having its
                        // VAT computed.
                        editTextAmount.setText("0.00");
                    }
                }
                travel.updateUnitsDistanceChanged();
            }
        });

        buttonAddSplit.setOnClickListener(view -> {
            // Guards against a double tap opening the split screen twice. The flag is set only
            // once the amount check passes.
            if (isOpeningSplit)
                return;


            // Splits need a non-blank amount to divide, so a blank amount shows an alert instead.
            if (editTextAmount.getText() != null && editTextAmount.getText().trim().length() > 0) {
                isOpeningSplit = true;
                Intent splitIntent = new Intent(getApplicationContext(),
                        SplitActivity.class);

                List splitList = getArrayListOfSplit();

                // Collections.sort on this raw list requires the split elements to be mutually
                // Comparable, or it throws ClassCastException.
                if (splitList != null)
                    Collections.sort(splitList);

                ClaimItemPm ctIem = getClaimItemPm();

                if (instanceState.hasSelectedClaimItemPk()) {
                    splitIntent.putExtra("strSelectedClaimItemPk", instanceState.getSelectedClaimItemPk());
                }
                if (ctIem != null) {
                    splitIntent.putExtra("ClaimItemPm", ctIem);
                }
                if (instanceState.isClaimantJourney()) {
                    splitIntent.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), true);
                }

                // The raw cast requires getArrayListOfSplit() to return an ArrayList. A List of
                // any other kind would throw ClassCastException here.
                if (splitList != null && splitList.size() > 0) {
                    splitIntent.putParcelableArrayListExtra("SplitList",
                            (ArrayList) splitList);
                } else if (isReadOnly) {
                    toast("There are no split items to view.");
                    return;
                }

                // The read-only state is passed as the string "true" or "false", not as a boolean
                // extra.
                if (isReadOnly)
                    splitIntent.putExtra("isReadOnly", "true");
                else
                    splitIntent.putExtra("isReadOnly", "false");


                if (instanceState.isSip()) {
                    splitIntent.putExtra("isSip", true);
                }

                if (isDirty()) {
                    splitIntent.putExtra("isClaimItemDirty", true);
                }

                // Request code 4 identifies the split screen's result. The attendee screen below
                // uses 3.
                startActivityForResult(splitIntent, 4);

            } else {
                displayAlertForAmount();
            }
        });
        buttonAddAttendee.setOnClickListener(view -> {
            if (isOpeningAttendee)
                return;


            isOpeningAttendee = true;
            Intent attendeeIntent = new Intent(getApplicationContext(),
                    AttendeeListActivity.class);


            if (instanceState.hasSelectedClaimItemPk()) {
                attendeeIntent.putExtra("readOnly", isReadOnly);
                // The read-only flag and the key are only sent when a selected claim item key
                // exists.
                attendeeIntent.putExtra("strSelectedClaimItemPk", instanceState.getSelectedClaimPk());
            }

            ArrayList<AttendeeDbm> attendeesList = getArrayListOfAttendee();

            if (attendeesList != null && attendeesList.size() > 0) {
                attendeeIntent.putParcelableArrayListExtra("AttendeeList", attendeesList);
            } else if (isReadOnly) {
                toast(noAttendeeToViewMessage);
                return;
            }
            // Either source of read-only state makes the attendee list read-only, sent as the int
            // 1.
            if (this.intAttendeeReadOnly == 1 || this.isReadOnly) {
                attendeeIntent.putExtra("isAttendeeReadOnly", 1);
            }

            if (instanceState.isSip()) {
                attendeeIntent.putExtra("isSip", true);
            }

            if (isDirty())
                attendeeIntent.putExtra("isClaimItemDirty", true);

            startActivityForResult(attendeeIntent, 3);

        });
        editTextPerDiemUnits.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (perDiemService.isPerDiemEnabled()) {
                    // Only non-V3 per diem recalculates on every edit. V3 recalculates through the
                    // calculate button wired below.
                    if (!perDiemService.isPerDiemV3()) {
                        if (perDiemService.getSelectedPerDiemRate() != null) {
                            Double dNumberOfDays = ConversionUtil.safeStringToDouble(editTextPerDiemUnits.getText());
                            perDiemService.updatePerDiemAmount(dNumberOfDays, initialState);
                        } else {
                            // With no rate selected, the per diem amount is set from 0 days
                            // regardless of what was typed.
                            perDiemService.updatePerDiemAmount(0.0, initialState);
                        }
                    }
                }
            }
        });
        perDiemUnitDecimalPointRestriction();
        perDiemV3CalculateButton.setOnClickListener(perDiemService.perDiemV3CalculateClickListner);
        if (isCreditCardSource())
            disableFieldsForCreditCard();

        // Private mileage on a V5 mileage category re-enables date editing, which can be disabled
        // above for credit card items.
        if(mileage.isMileageCategory(getSelectedCategoryId()) && mileage.isMileageV5() && isPrivateMileage()) {
            allowDateEdit();
        }

        scrollToRecentAttachment();

        loading = false;

        // Category selection is not re-applied for SIP items.
        if (!instanceState.isSip()) {
            setOnCategorySelection(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        if (instanceState.hasClaimItemDbm()) {
            // Only the exact string "Y" counts as receipt available. Null or any other value falls
            // to the required-receipt branch.
            if (instanceState.getClaimItemDbmInEdit().getReceiptAvailable() != null && instanceState.getClaimItemDbmInEdit().getReceiptAvailable().equals("Y")) {
                receiptsAvailable(true);
            } else {
                // The VAT view is hidden only when the category requires a receipt and none is
                // available.
                if (receiptRequiredForCat) {
                    receiptsAvailable(false);
                    toggleVatView(false);
                }
            }
        }

        checkboxReceipt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (receiptRequiredForCat) {
                    toggleVatView(true);
                }

            } else {
                if (receiptRequiredForCat) {
                    // VAT rate and amount are cleared before the view is hidden, so no VAT
                    // survives on a receipt-less item whose category needs one.
                    resetVatRateAndAmount();
                    toggleVatView(false);
                }
            }
        });
        ciDatePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The CO2 figure depends on the expense date, so it is recomputed on every date
                // text change.
                co2Service.handleExpenseDateChange(ciDatePicker.getDate());
            }
        });

        // Returning true lets navigation proceed at once. Returning false holds it until the
        // prompt decides, using the token to resume.
        addOnCancellableNavigationStartListener(token -> {
            // Screens opened with a "readOnly" extra leave without any prompt or metadata result.
            if (getIntent() != null && getIntent().getStringExtra("readOnly") != null)
                return true;

            // Unsaved changes (or coming from the dashboard) ask before leaving
            if ((isDirty() && !isReadOnly) || isFromDashboardClaimItem) {
                handleLeavingScreenNoSave(token);
                return false;
            }

            // autoVisionService is only created when isAcr() is true in onCreate, so this guard
            // also keeps the call off a null service.
            if(instanceState.isAcr()){
                autoVisionService.displayAlertForLeavingScreen(token::resumeNavigation);
                return false;
            }

            // Only a navigation that is not intercepted above records the metadata-changed result.
            saveInProgressEdit.setActivityMetaDataChangedResult();
            return true;
        });
        navBarControl.enableActionButton(true);
        initialiseValidStateNotifier();

        // Corporate card checkbox is only offered for items not attached to a claim and not from a credit card route
        if (!instanceState.isClaimAttached() && routePathEnum != RoutePathEnum.IS_CC_CLAIM_ITEM) {
            findViewById(R.id.sip_type_checkbox).setVisibility(View.VISIBLE);
            // Toggling the corporate card setting reconfigures the action button. ACR and SIP
            // items then force it back to enabled.
            isCorporateCardCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                configureActionButton(isChecked, false);
                if (instanceState.isAcr() || instanceState.isSip()) {
                    navBarControl.enableActionButton(true);
                }
            });
            // isCorporateCardDefault() is checked for null before setChecked() unboxes it, so a
            // credential with no default leaves the checkbox unchanged rather than throwing.
            if ((instanceState.isAcr() || instanceState.isSip()) && !instanceState.isClaimAttached()) {
                pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
                if (pairingCredential != null && pairingCredential.isCorporateCardDefault() != null) {
                    isCorporateCardCheckbox.setChecked(pairingCredential.isCorporateCardDefault());
                }
            }
        }

        expensesEntryStateLoader();

        ClaimItemDbm claimItemDbm = getClaimItemFromDb();
        // is_edit is true only when the item loaded from the database already has a row id.
        ErrorLogger.log(String.format("Load claim item edit screen. is_edit: %s is_acr: %s is_sip: %s is_claimant_journey: %s is_claim_attached: %s",
                claimItemDbm != null && claimItemDbm.getRowId() != null, instanceState.isAcr(), instanceState.isSip(),
                instanceState.isClaimantJourney(), instanceState.isClaimAttached()));
    }

    /**
     * Radio 1 is the VAT rate option and radio 2 is the VAT amount option. The setters below keep
     * the same mapping.
     */
    private boolean isVatRateChecked() {
        return vatRadio.isRadio1Checked();
    }

    public boolean isVatAmountChecked() {
        return vatRadio.isRadio2Checked();
    }

    private void setVatRateChecked(boolean checked) {
        vatRadio.setRadio1Checked(checked);
    }

    private void setVatAmountChecked(boolean checked) {
        vatRadio.setRadio2Checked(checked);
    }

    private void clearCurrentFocus() {
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    private boolean isPrivateMileage() {
        // False whenever no claim item is being edited.
        return instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getPrivateMileage();
    }

    private void applyCustomLabelOnCreate() {
        CustomLabelService customLabelService = new CustomLabelService();

        noAttendeeToViewMessage = customLabelService.applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.no_attendee_to_view));
        addClaimItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.add_claim_item));
        addClaimItemOfflineMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.add_claim_item_offline));
        editClaimItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item));
        editClaimItemOfflineMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item_offline));
        editClaimItemMessageWithItemNum = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item_with_item_number));
        editClaimItemOfflineMessageWithItemNum = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item_offline_with_item_number));
        // Two labels are applied to the spend-limit text: "category.title" first, then
        // "category.spendlimit" on that result. The inner assignment is overwritten by the outer
        // one.
        spendLimitExceededCannotSave = customLabelService.applyStringLabel("category.spendlimit",
                spendLimitExceededCannotSave = customLabelService.applyStringLabel("category.title", SubApp.getApp().getString(R.string.spend_limit_exceeded_cannot_save)));
        addReceiptItemMessage = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_item_acr_text));
    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();

        enterAmountMessage = customLabelService.applyStringLabel("claimitem.amount",
                SubApp.getApp().getString(R.string.exp_ci_add_edit_amount_entry));
        fetchReceiptMessage = customLabelService.applyStringLabel("claim.receipts",
                SubApp.getApp().getString(R.string.app_rec_from_amazon));

        dataLostAlertMessage = customLabelService.applyStringLabel("claim.title",
                SubApp.getApp().getString(R.string.selector_data_lost_for_expenses));

        // As with the spend-limit text, "claim.title" is applied first and "claim.receipts" is
        // applied to its result.
        dataLostAndNewReceiptsAlertMessage = customLabelService.applyStringLabel("claim.receipts",
                dataLostAndNewReceiptsAlertMessage = customLabelService.applyStringLabel("claim.title",
                        SubApp.getApp().getString(R.string.claim_item_and_new_receipt_lost)));

        extraDetailMessage = customLabelService.applyStringLabel("claimitem.freetext",
                SubApp.getApp().getString(R.string.extra_detail_entry_warning));
        selectSplitCategoryMessage = customLabelService.applyStringLabel("category.title",
                SubApp.getApp().getString(R.string.split_validate_category));
        enterSplitAmountOrPercentageMessage = customLabelService.applyStringLabel("claimitem.amount",
                SubApp.getApp().getString(R.string.split_validate_amount_or_percentage));
        enterSplitDescriptionMessage = customLabelService.applyStringLabel("claimitem.description",
                SubApp.getApp().getString(R.string.split_validate_description));
        selectSplitClientMessage = customLabelService.applyStringLabel("client.title",
                SubApp.getApp().getString(R.string.split_validate_client));
        selectSplitSubClientMessage = customLabelService.applyStringLabel("subclient.title",
                SubApp.getApp().getString(R.string.split_validate_subClient));
        selectSplitVendorMessage = customLabelService.applyStringLabel("vendor.title",
                SubApp.getApp().getString(R.string.split_validate_vendor));
        selectSplitSubVendorMessage = customLabelService.applyStringLabel("subvendor.title",
                SubApp.getApp().getString(R.string.split_validate_subvendor));

        enterExpenseDateMessage = customLabelService.applyStringLabel("Date",
                SubApp.getApp().getString(R.string.exp_ci_add_edit_expense_date_entry));

        routeDeviatesMessage = customLabelService.applyStringLabel("claim.title",
                SubApp.getApp().getString(R.string.travel_route_deviation_warning));

        // The distance label is swapped only while the field still holds the default "No. of
        // units" text, compared case-insensitively.
        if (this.editMileageunits.getText().equalsIgnoreCase("No. of units")) {
            setMileageUnitDistanceLabel(editMileageunits, MasterData.getDistanceTypeName());
        }

    }

    /**
     * Returns one labelled entry per input entry, in the same order. An empty array gives an empty
     * list.
     */
    private List<String> applyCustomLabelToVatList(String[] vatList) {
        List<String> customVatList = new ArrayList<>();
        CustomLabelService customLabelService = new CustomLabelService();
        for (String vatString : vatList) {
            String label = customLabelService.applyStringLabel("vatrate.title",
                    vatString);
            customVatList.add(label);
        }
        return customVatList;
    }

    public void imageButtonSaveClick() {
        ErrorLogger.log("User clicked save button on claim item add/edit");
        // Throwable is caught so that any failure in validation or save, Errors included, is
        // logged instead of crashing the screen.
        try {
            checkFutureDateThenSave(isPrivateMileage());
        } catch (Throwable ex) {
            ErrorLogger.log(ex, "Claim items add / edit validate and save error");
        }
    }
}
