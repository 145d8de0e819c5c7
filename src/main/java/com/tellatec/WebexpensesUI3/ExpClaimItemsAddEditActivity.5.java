package com.tellatec.WebexpensesUI3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadOneReceiptToAmazon;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.Client;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.models.VehicleSizeAndFuel;
import com.tellatec.WebexpensesUI3.rewrite.models.Vendor;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemAddEditValidationService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ValidStateNotifier;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import java.util.Arrays;
import java.util.List;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    private FormListRowAutoComplete editTravelTo;
    private FormListRowAutoComplete editTravelFrom;
    private FormListRowCheckbox checkboxClientApproval;

    private boolean initialState = false;
    private boolean isSaveToReceipts = false;

    private NestedScrollView scrollview;


    //Group : Travel
    private TravelService travel;

    //Group : Mileage
    private MileageService mileage;

    //Group: CO2
    public CO2Service co2Service;

    private int intEntryCount = 0;
    private int intCurrentCount = 0;

    // Field snapshots taken on entry and later, compared to detect unsaved edits
    private final String [] strEntryExpenses;
    private final String [] strCurrentExpenses;

    private List<String> entryStateReceiptsPath;
    private List<String> currentStateReceiptsPath;
    private List<AttendeeDbm> listAttendee,arrListEntryStateAttendee,arrListCurrentStateAttendee;
    private List<SplitPm> listSplit,arrListEntryStateSplit,arrListCurrentStateSplit;

    private FormListRowDatePicker ciDatePicker;
    private FormListRowDatePicker perDiemV3Start;
    private FormListRowDatePicker perDiemV3End;
    private FormListRowEditText perDiemV3Breakfast;
    private FormListRowEditText perDiemV3Lunch;
    private FormListRowEditText perDiemV3Dinner;
    private FormListRowEditText editDescription;
    private FormListRowEditText editExtraDetail;
    private FormListRowEditText editSpendUnits;
    private FormListRowEditText editMileageunits;
    private FormListRowEditText editAdditionalDescription;
    private FormListRowEditText editNoOfAttendees;
    private FormListRowEditText textVatAmount;
    private FormListRowCheckbox travelReturn;
    private FormListRowEditText editTextAmount;

    private ClaimItemStateService instanceState;
    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;
    private ClaimItemAddEditValidationService validation;
    private ValidStateNotifier validStateNotifier;
    private SaveInProgressEditService saveInProgressEdit;
    private ReceiptDbm receiptDbm;
    private Long predictedCurrencyId;

    private String enterExpenseDateMessage;
    private String enterSplitAmountOrPercentageMessage;
    private String selectSplitCategoryMessage;
    private String selectSplitClientMessage;
    private String selectSplitSubClientMessage;
    private String selectSplitVendorMessage;
    private String selectSplitSubVendorMessage;
    private String enterSplitDescriptionMessage;

    /**
     * Fills one snapshot, the entry one or the current one, with 25 values in a fixed order:
     * amount, mileage units, spend units, attendee count, description, VAT, the attendee, split
     * and receipt flags, from, to, return, via, mileage rate, extra detail, additional
     * description, CO2 vehicle, VAT rate, per diem start, end, breakfast, lunch and dinner, client
     * approval, offset type. The comparison is by position, so any field added, removed or moved
     * here shifts every later slot for both passes.
     */
    public void getEntryStateUpdateAfterSetDetails(boolean isEntryState) {

        initialState = isEntryState;

        // Blank or whitespace-only text is stored as null, so an empty field and a field never
        // filled compare equal.
        if (editTextAmount.getText() != null && (editTextAmount.getText().trim().length() != 0))
            addEntryStateValue(editTextAmount.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editMileageunits.getText() != null && (editMileageunits.getText().trim().length() != 0))
            addEntryStateValue(editMileageunits.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editSpendUnits.getText() != null && (editSpendUnits.getText().trim().length() != 0))
            addEntryStateValue(editSpendUnits.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editNoOfAttendees.getText() != null && (editNoOfAttendees.getText().trim().length() != 0))
            addEntryStateValue(editNoOfAttendees.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editDescription.getText() != null && (editDescription.getText().trim().length() != 0))
            addEntryStateValue(editDescription.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        // A VAT of "0" or "0.00" is stored as null, so a zero VAT matches an empty one.
        if (textVatAmount.getText() != null && (textVatAmount.getText().trim().length() > 0)
                && (!(textVatAmount.getText().equalsIgnoreCase("0.00")))
                && (!(textVatAmount.getText().equalsIgnoreCase("0"))))
            addEntryStateValue(textVatAmount.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        // The copy is cleared before it is refilled so repeated snapshots don't pile up entries.
        if (isEntryState && arrListEntryStateAttendee != null) {
            arrListEntryStateAttendee.clear();
        } else if (!isEntryState && arrListCurrentStateAttendee != null) {
            arrListCurrentStateAttendee.clear();
        }

        //Attendees
        if (listAttendee != null && listAttendee.size() > 0) {
            addEntryStateValue("true", isEntryState);
            if(isEntryState) {
                this.arrListEntryStateAttendee.addAll(this.listAttendee);
            } else {
                this.arrListCurrentStateAttendee.addAll(this.listAttendee);
            }
        } else
            addEntryStateValue(null, isEntryState);

        if (isEntryState && arrListEntryStateSplit != null) {
            arrListEntryStateSplit.clear();
        } else if (!isEntryState && arrListCurrentStateSplit != null) {
            arrListCurrentStateSplit.clear();
        }

        //SPLITS
        if (listSplit != null && listSplit.size() > 0) {
            addEntryStateValue("true", isEntryState);
            if(isEntryState) {
                this.arrListEntryStateSplit.addAll(this.listSplit);
            } else {
                this.arrListCurrentStateSplit.addAll(this.listSplit);
            }
        } else
            addEntryStateValue(null, isEntryState);

        if (isEntryState && entryStateReceiptsPath != null) {
            entryStateReceiptsPath.clear();
        } else if (!isEntryState && currentStateReceiptsPath != null) {
            currentStateReceiptsPath.clear();
        }

        //Receipts
        if (receiptCoordinatorService.hasReceipts()) {
            addEntryStateValue("true", isEntryState);
            if(isEntryState) {
                this.entryStateReceiptsPath.addAll(receiptCoordinatorService.getListReceiptIdentifyingPaths());
            } else {
                this.currentStateReceiptsPath.addAll(receiptCoordinatorService.getListReceiptIdentifyingPaths());
            }
        } else
            addEntryStateValue(null, isEntryState);

        if (editTravelFrom.getText() != null && (editTravelFrom.getText().trim().length() != 0))
            addEntryStateValue(editTravelFrom.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editTravelTo.getText() != null && (editTravelTo.getText().trim().length() != 0))
            addEntryStateValue(editTravelTo.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (travelReturn != null && (travelReturn.isChecked()))
            addEntryStateValue("true", isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if ((travel.getCurrentMileageDistance() != null) && (travel.getCurrentMileageDistance().getTravelViaSeparatedList() != null) &&
                !travel.getCurrentMileageDistance().getTravelViaSeparatedList().isEmpty()) {
            addEntryStateValue(travel.getCurrentMileageDistance().getTravelViaSeparatedList(), isEntryState);
        } else {
            addEntryStateValue(null, isEntryState);
        }
        if ((mileage.getSelectedMileageRate() != null) && (mileage.getSelectedMileageRate().getMileageRateId() != null)) {
            addEntryStateValue(mileage.getSelectedMileageRate().getMileageRateId().toString(), isEntryState);
        } else {
            addEntryStateValue(null, isEntryState);
        }

        if (editExtraDetail.getText() != null && (editExtraDetail.getText().trim().length() != 0))
            addEntryStateValue(editExtraDetail.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editAdditionalDescription.getText() != null && (editAdditionalDescription.getText().trim().length() != 0))
            addEntryStateValue(editAdditionalDescription.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (co2Service.isCo2Car() && (getCo2VehicleSpinner().getSelectedItem() != null))
            addEntryStateValue(((VehicleSizeAndFuel) getCo2VehicleSpinner().getSelectedItem()).getId().toString(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        Category category = getSelectedCategory();
        String licenseeCategoryId = (category != null) ? category.getId().toString() : null;
        String vatRateId;
        // Order of preference: the VAT rate of the item being edited, falling back to
        // getVatRateId(), then the cache's first rate when the category id is "-1", then the
        // category's own rate.
        if (instanceState.hasClaimItemDbm()) {
            vatRateId = instanceState.getClaimItemDbmInEdit().getVatRateId();
            if (vatRateId == null) {
                vatRateId = getVatRateId();
            }
        } else if (licenseeCategoryId != null && licenseeCategoryId.equalsIgnoreCase("-1")){
            vatRateId = MasterDataSecondaryCache.getVatRateNameId(0);
        } else {
            vatRateId = getCategoryVatRateId(category);
        }

        addEntryStateValue(vatRateId, isEntryState);

        if (!perDiemV3Start.isEmpty())
            addEntryStateValue(perDiemV3Start.getDateText(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (!perDiemV3End.isEmpty())
            addEntryStateValue(perDiemV3End.getDateText(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (perDiemV3Breakfast.getText() != null && (!perDiemV3Breakfast.getText().trim().isEmpty()))
            addEntryStateValue(perDiemV3Breakfast.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (perDiemV3Lunch.getText() != null && (!perDiemV3Lunch.getText().trim().isEmpty()))
            addEntryStateValue(perDiemV3Lunch.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (perDiemV3Dinner.getText() != null && (!perDiemV3Dinner.getText().trim().isEmpty()))
            addEntryStateValue(perDiemV3Dinner.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (checkboxClientApproval != null && (checkboxClientApproval.isChecked()))
            addEntryStateValue(String.valueOf(checkboxClientApproval.isChecked()), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        OffsetMileageTypes offsetMileageType = getOffsetMileageType();
        // Stored as the enum's ordinal, so both snapshots must be taken under the same constant
        // order.
        String offsetMileageTYpeId = (offsetMileageType != null)? Integer.toString(offsetMileageType.ordinal()) : null;

        addEntryStateValue(offsetMileageTYpeId, isEntryState);
    }

    /**
     * Writes the next free slot of the chosen snapshot and advances its counter, so each pass must
     * call this exactly as many times, in the same order, for the arrays to line up. The arrays
     * must hold at least 25 slots or this throws an out-of-bounds exception.
     */
    public void addEntryStateValue(String value, boolean isEntryState) {
        if (isEntryState) {
            strEntryExpenses[intEntryCount] = value;
            intEntryCount++;
        } else {
            strCurrentExpenses[intCurrentCount] = value;
            intCurrentCount++;
        }
    }

    /**
     * Returns true at the first difference found. The save-in-progress check is reached only when
     * fields, attendees and splits all match, and only then marks the receipt as holding SIP
     * information. Moving that check earlier changes when that flag is set.
     */
    public boolean isExpensesPopulate() {
        if (!Arrays.deepEquals(strEntryExpenses, strCurrentExpenses)) {
            return true;
        }

        // Skipped when either copy is null, so a missing list never counts as a change.
        if (arrListEntryStateAttendee != null && arrListCurrentStateAttendee != null
                && !arrListEntryStateAttendee.equals(arrListCurrentStateAttendee)) {
            return true;
        }

        if (arrListEntryStateSplit != null && arrListCurrentStateSplit != null
                && !arrListEntryStateSplit.equals(arrListCurrentStateSplit)) {
            return true;
        }

        if (saveInProgressEdit.isDirty()) {
            if (receiptDbm != null) {
                receiptDbm.setHasSIPInformation(true);
            }
            return true;
        }

        if (entryStateReceiptsPath != null && currentStateReceiptsPath != null
                && !entryStateReceiptsPath.equals(currentStateReceiptsPath)) {
            return true;
        }

        return false;
    }

    public boolean isDirty() {
        // Runs before the comparison so the comparison uses the current snapshot rather than the
        // previous one.
        expensesCurrentStateLoader();
        return isExpensesPopulate();
    }

    public void checkFutureDateThenSave(final boolean skipValidation) {
        // A future date needs confirmation. OK continues with the same skipValidation value, and
        // Cancel leaves the item unsaved.
        if (validation.validateIsFutureDate(this)) {
            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setMessage(SubApp.getApp().getString(R.string.future_data_validation));
            builder.setPositiveButton("OK", (dialog, which) -> validateAndSave(skipValidation));
            builder.setNegativeButton("Cancel", (dialog, which) -> {
                // Dismiss without saving.
            });
            builder.show();
        } else {
            validateAndSave(skipValidation);
        }
    }

    private void validateAndSave(boolean skipValidation) {
        // skipValidation saves straight away and bypasses every check below.
        if (skipValidation) {
            saveClaimItem();
        } else if ((instanceState.isSip() || instanceState.isAcr()) && !instanceState.isClaimAttached()) {
            // Set before validation runs, so it stays true even when validation fails.
            isSaveToReceipts = true;
            if (validation.validateSip(this)) {
                saveReceiptItem();
            } else {
                scrollToInvalidField();
            }
        } else if (validation.validateClaimItem(this)) {
            // A claimant journey with no claim attached fetches header details first instead of
            // saving at once.
            if (instanceState.isClaimantJourney() && !instanceState.isClaimAttached()) {
                getClaimHeaderDetailsForClaimItem();
            } else {
                saveClaimItem();
            }
        } else {
            scrollToInvalidField();
        }
    }

    private void scrollToInvalidField() {
        // getTop() is measured against the view's parent. The scroll lands on the field only when
        // that parent is the scrolled content.
        View firstInvalidView = (View) validStateNotifier.getFirstInvalidView();
        if (firstInvalidView != null) {
            scrollview.smoothScrollTo(0, firstInvalidView.getTop());
        }
    }

    private void saveReceiptItem() {
        if (instanceState.isAcr()) {
            // This local receipt shadows the field of the same name. If none is held in memory
            // under the key, nothing is saved.
            ReceiptDbm receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
            if (receiptDbm != null) {
                ReceiptDbDao dao = new ReceiptDbDao();
                // The row id returned by createReceipt is set before the upload starts.
                receiptDbm.setRowId(Long.toString(dao.createReceipt(receiptDbm)));
                receiptDbm.setPaymentMethod(this.isCorporateCardChecked() ? "CREDIT_CARD" : "CASH");
                receiptDbm.setAcrCurrency(predictedCurrencyId);
                // The save-in-progress edit and the return home happen only in the upload
                // callback, after the receipt has been loaded.
                new AsyncLoadOneReceiptToAmazon(() -> this, loadedReceipt -> {
                    saveInProgressEdit.save(false, this.isCorporateCardChecked());
                    backToHomeFromReceiptWorkflow(this);
                }, this, true).execute(receiptDbm);
            }
        } else {
            saveInProgressEdit.save(false, this.isCorporateCardChecked());
        }
    }

    /**
     * A null conversion result counts as zero, the same as "0" or "0.00".
     */
    private boolean isStringNumberZero(String stringNumber) {
        Double doubleValue = ConversionUtil.toDouble(stringNumber);
        return doubleValue == null || doubleValue == 0;
    }

    /**
     * "-1" means no selection, the same as null or empty.
     */
    private boolean isLookupValueUnselected(String lookupValue) {
        return lookupValue == null || lookupValue.isEmpty() || lookupValue.equals("-1");
    }

    /**
     * Returns true and shows one alert for the first failing check of the first failing split. A
     * null or empty list always passes.
     */
    public boolean isSplitItemValidationFail(){
        if (listSplit == null || listSplit.size() == 0) {
            return false;
        }

        Company company = MasterData.getCompany();
        CategoryDao categoryDao = new CategoryDao();

        for (SplitPm split: listSplit) {
            // A split needs a non-zero amount or a non-zero percentage. Either one alone is
            // enough.
            if (isStringNumberZero(split.getAmount()) && isStringNumberZero(split.getPercentage())) {
                displayAlertDialog(enterSplitAmountOrPercentageMessage);
                return true;
            }

            if (split.getDescription() == null || split.getDescription().isEmpty()) {
                displayAlertDialog(enterSplitDescriptionMessage);
                return true;
            }

            if (isLookupValueUnselected(split.getCategoryId())) {
                displayAlertDialog(selectSplitCategoryMessage);
                return true;
            }

            Category category = categoryDao.getCategoryById(split.getCategoryId(), true);

            // Client and vendor are required only when the company enables them and the split's
            // category shows them.
            boolean visibleClient = company.getClientEnabled() && validation.isClientVisible(company, category);
            boolean visibleVendor = company.getVendorEnabled() && validation.isVendorVisible(company, category);

            if (visibleClient) {
                if (isLookupValueUnselected(split.getClientId())) {
                    displayAlertDialog(selectSplitClientMessage);
                    return true;
                }

                // A sub-client is demanded only when the chosen client has sub-clients.
                if (isLookupValueUnselected(split.getSubclientId()) && clientHasSubClients(split.getClientId())) {
                    displayAlertDialog(selectSplitSubClientMessage);
                    return true;
                }
            }

            if (visibleVendor) {
                if (isLookupValueUnselected(split.getVendorId())) {
                    displayAlertDialog(selectSplitVendorMessage);
                    return true;
                }

                if (isLookupValueUnselected(split.getSubVendorId()) && vendorHasSubVendors(split.getVendorId())) {
                    displayAlertDialog(selectSplitSubVendorMessage);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false for an id with no match, so no sub-client is then required. Only the first
     * client with a matching id is checked.
     */
    private boolean clientHasSubClients(String clientId) {
        if (clientId == null || clientId.isEmpty()) {
            return false;
        }

        for (Client client: MasterData.getClients()) {
            if (client.getId() != null && client.getId().equals(clientId)) {
                return client.getSubClients() != null && client.getSubClients().size() > 0;
            }
        }

        return false;
    }

    /**
     * Returns false for an id with no match, so no sub-vendor is then required. Only the first
     * vendor with a matching id is checked.
     */
    private boolean vendorHasSubVendors(String vendorId) {
        if (vendorId == null || vendorId.isEmpty()) {
            return false;
        }

        for (Vendor vendor: MasterData.getVendors()) {
            if (vendor.getId() != null && vendor.getId().equals(vendorId)) {
                return vendor.getSubVendors() != null && vendor.getSubVendors().size() > 0;
            }
        }

        return false;
    }

    public void displayAlertForExpenseDate() {
        AlertDialog.Builder builder = AlertDialogUtil.build(this);
        // Not cancelable, so the dialog closes only through OK, which moves focus to the date
        // picker.
        builder.setCancelable(false);
        builder.setMessage(enterExpenseDateMessage);
        builder.setPositiveButton("OK", (dialog, which) -> ciDatePicker.requestFocus());
        builder.show();
    }

}
