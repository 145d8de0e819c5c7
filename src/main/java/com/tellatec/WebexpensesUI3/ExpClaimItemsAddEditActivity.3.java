package com.tellatec.WebexpensesUI3;
import android.view.View;
import android.widget.ArrayAdapter;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowActionable;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.util.SplitsUtil;
import java.util.List;

/**
 * Add/edit screen for a single claim item. It handles new items, items being edited,
 * save-in-progress items and items created from a credit card entry, and it also acts as the
 * mileage, per-diem and claim item id callback target.
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {
    private final CompanySettingsDao companySettingsDao = new CompanySettingsDao();

    // temp form field
    private String receiptId;
    private List<AttendeeDbm> listAttendee;
    private List<SplitPm> listSplit;

    // activity state declarations
    private ClaimItemStateService instanceState;

    // Sync State
    private Boolean isSyncError;

    // views
    private FormListRowEditText editTextAmount;
    private FormListRowDatePicker ciDatePicker;
    private FormListRowEditText textVatAmount;
    private FormListRowEditText editDescription;
    private FormListRowEditText editAdditionalDescription;
    private FormListRowSpinner spinnerCurrency;
    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;
    private FormListRowSpinner spinnerVatRate;
    private FormListRowCategory spinnerCategory;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowSpinner spinnerMileageOffsetType;
    private FormListRowEditText mileageOffset;
    private FormListRowSpinner spinnerCountry;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerClientAccountsClerk;
    private FormListRowActionable buttonAddAttendee;
    private FormListRowActionable buttonAddSplit;

    // variables
    private boolean isClearButton;
    private boolean isClientCostCenterEnabled;
    private boolean isClientApprovalEnabled;
    private boolean isLineItemApproveEnabled;
    private boolean isCompanyLockDistanceVerificationEnabled;
    private boolean isMileageInputsEnabled;
    private boolean boolCategoriesFiltered;
    private CategorySpinnerAdapter adapterCategorySpinner;

    private RoutePathEnum routePathEnum;
    private ClaimItemDbm creditCardItem;
    private ArrayAdapter<String> arrAdapterCountry;
    private SaveInProgressEditService saveInProgressEdit;
    private Boolean initialClientSelection;
    private Boolean hasApproverBeenDefaulted;
    private Boolean hasAccountsClerkBeenDefaulted;

    /*
     * Set up view of activity
     */
    private void setView() {
        // Order matters: the views must exist before labels, intent extras and spinners are set,
        // and the spinners must be populated before any defaults or stored details select
        // positions in them. Any exception is logged and swallowed, so the screen can be left
        // partly set up.
        try {
            declareView();

            // Setting of custom label for claim item
            this.applyCustomLabel();

            this.setIntentExtra();

            this.instanceState.setClaimDbm(this.getClaimFromDb());

            // Read the company settings that govern the form
            this.setConditions();
            this.setSpinners();

            setReceiptsView(null);

            this.initiateData();

            this.initiateView();

            this.initiateSplitView();

            Double offsetMiles = MasterData.getUser().getOffsetMiles();
            mileageOffset.setText((offsetMiles != null) ? NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(offsetMiles) : "0.00");

            // Three routes: save-in-progress, edit of a stored item (unless the clear button was
            // used), or a new item. A selected item with isClearButton set and no save-in-progress
            // matches none of them, so no details are loaded.
            if (this.instanceState.isSip()) {
                this.saveInProgressEdit.setupSipUi();
                // A save-in-progress item with no stored row still needs its category-dependent
                // fields refreshed.
                if (!this.instanceState.hasSelectedClaimItemPk()) {
                    this.categorySelectionChanged(true);
                }
            } else if (this.instanceState.hasSelectedClaimItemPk() && !isClearButton) {
                //Edit Expense
                this.setDetails(new ClaimItemDbDao().getAClaimItem(this.instanceState.getSelectedClaimItemPk()), false);
                // This is set before the listeners are attached, so the client listener can tell a
                // selection restored from the stored item (true) from one made on a new item
                // (false).
                initialClientSelection = true;
                this.setOnClientSelection();
                this.setOnVendorSelection();
            } else if (!this.instanceState.hasSelectedClaimItemPk()) {
                this.setDefaultValues();

                initialClientSelection = false;
                this.setOnClientSelection();
                this.setOnVendorSelection();
                this.categorySelectionChanged(true);

                // Sub-client and sub-vendor lists are filled from whatever parent is selected once
                // the defaults are applied.
                this.setSubClient(spinnerClient.getSelectedItemPosition());
                this.setSubVendor(spinnerVendor.getSelectedItemPosition());

                // The selected key becomes the card item's row id, so hasSelectedClaimItemPk()
                // reports true from here on. The card-sourced fields are then locked.
                if (this.routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM && this.creditCardItem != null) {
                    //Create Expense from a credit card item
                    this.instanceState.setSelectedClaimItemPk(this.creditCardItem.getRowId());
                    this.setDetails(this.creditCardItem, false);
                    this.disableFieldsForCreditCard();
                    this.configureActionButton(false, true);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Claim items add / edit set view error");
        }
    }

    private void setDefaultValues() {
        OffsetMileageTypes defaultOffsetType = MasterData.getUser().getDefaultOffsetMileageType();
        // The user's default offset type wins, and the company default is only the fallback. The
        // enum ordinal is used as the spinner position, so the spinner entries must follow the
        // enum's declaration order.
        if (defaultOffsetType == null) {
            defaultOffsetType = MasterData.getCompany().getDefaultOffsetMileageType();
        }
        if (defaultOffsetType != null) {
            spinnerMileageOffsetType.setSelection(defaultOffsetType.ordinal());
        }

        String countryId = setDefaultCountry();

        // VAT rates are only reloaded and defaulted when a default country was actually selected.
        if (countryId != null) {
            loadSpinnerVatRate(countryId); // re-populates the vat rate spinner for the country
            setDefaultVatRate();
        }
    }

    private String setDefaultCountry() {
        String returnCountryID = null;
        // Requires the company to have a country. A null id means no country default is applied.
        Long defaultCompanyCountryID = MasterData.getCompany().getCountry().getId();
        if (defaultCompanyCountryID != null) {
            returnCountryID = defaultCompanyCountryID.toString();
        }
        // Returns null, leaving the spinner untouched, when the id has no name in master data or
        // the country adapter has not been built yet.
        if (returnCountryID != null && MasterData.getCountriesIdName() != null && MasterData.getCountriesIdName().get(returnCountryID) != null && arrAdapterCountry != null) {
            String currencyDefaultString = MasterData.getCountriesIdName().get(returnCountryID);
            this.spinnerCountry.setSelection(arrAdapterCountry.getPosition(currencyDefaultString));
            return returnCountryID;
        }
        return null;
    }

    private void setDefaultVatRate() {
        // With no rates loaded, nothing is selected and the VAT amount keeps its current text.
        if (spinnerVatRate.getCount() > 0) {
            spinnerVatRate.setSelection(0);
            this.setVatRateChecked(true);
            this.setRadioButtonVatRateOnState();
            textVatAmount.setText("0.0");
        }
    }

    private void setConditions() {
        // Client approver and cost center flags only take effect under line item approval. These
        // flags are only ever set to true here, never cleared.
        if (CompanySettingsDao.isLineItemApproveEnabled()) {
            isLineItemApproveEnabled = true;
            if (CompanySettingsDao.isClientApproverEnabled()) {
                isClientApprovalEnabled = true;
            }
            if (CompanySettingsDao.isClientCostCenterEnabled()) {
                isClientCostCenterEnabled = true;
            }
        }
        if (CompanySettingsDao.isMileageInputsEnabled()) {
            isMileageInputsEnabled = true;
        }

        // reflects the company's lock distance verification setting
        isCompanyLockDistanceVerificationEnabled = MasterDataSecondaryCache.isLockDistanceVerificationEnabled();
    }

    private void initiateAttendeeView() {
        // Example: attendees named "A", a blank name, and "B" give "(3) A, B". The count includes
        // unnamed entries, while commas only separate named ones.
        if (listAttendee != null && listAttendee.size() > 0) {
            int total = listAttendee.size();
            this.buttonAddAttendee.setLabelText("Attendees");
            StringBuilder attendeeDetails = new StringBuilder("(" + total + ")");

            boolean bFirst = true;
            for (AttendeeDbm single : listAttendee) {
                if (single != null && single.getName() != null && !single.getName().trim().isEmpty()) {
                    if (!bFirst) {
                        attendeeDetails.append(",");
                    }
                    bFirst = false;

                    attendeeDetails.append(" ").append(single.getName());
                }
            }

            this.buttonAddAttendee.setText(attendeeDetails.toString());
        } else {
            this.buttonAddAttendee.setLabelText(getString(R.string.claimitem_addedit_add_attendee));
            this.buttonAddAttendee.setText("");
        }
    }

    private void initiateSplitViewCount() {
        // A null or empty list shows the "Add Split" prompt with no text.
        if (listSplit != null && listSplit.size() > 0) {
            this.buttonAddSplit.setLabelText("Splits");
            this.buttonAddSplit.setText(SplitsUtil.getSplitInformation(listSplit));
        } else {
            this.buttonAddSplit.setLabelText("Add Split");
            this.buttonAddSplit.setText(null);
        }
    }

    /**
     * Builds the parcelable from the form. Blank fields stay unset, except that VAT defaults to
     * "0.00" and VAT rate to "". On an exception the error is logged and the partly filled item is
     * returned.
     */
    protected ClaimItemPm getClaimItemPm() {
        ClaimItemPm newClaimItem = new ClaimItemPm();
        try {
            if (editTextAmount.getText() != null && editTextAmount.getText().trim().length() > 0) {
                newClaimItem.setAmount(editTextAmount.getText().trim());
            }
            if (ciDatePicker.getDateText() != null && ciDatePicker.getDateText().trim().length() > 0) {
                newClaimItem.setDate(ciDatePicker.getDateText().trim());
            }
            if (textVatAmount.getText() != null && textVatAmount.getText().trim().length() > 0) {
                newClaimItem.setVat(textVatAmount.getText().trim());
            } else {
                newClaimItem.setVat("0.00");
            }
            newClaimItem.setVatRate("");
            String vatRateId = this.getVatRateId();
            if (vatRateId != null) {
                String vatRate = this.getVatRate(vatRateId);
                // A rate of "-1" means no rate, so the field stays "".
                if (vatRate != null && !vatRate.equalsIgnoreCase("-1")) {
                    newClaimItem.setVatRate(vatRate);
                }
            }
            if (editDescription.getText() != null && editDescription.getText().trim().length() > 0) {
                newClaimItem.setDescription(editDescription.getText().trim());
            }
            if (editAdditionalDescription.getText() != null && editAdditionalDescription.getText().trim().length() > 0) {
                newClaimItem.setAdditionalDescription(editAdditionalDescription.getText().trim());
            }
            // Spinner value fetch
            if (!this.boolCategoriesFiltered && spinnerCategory.getSelectedItemPosition() >= 0 &&
                    adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition()) != null &&
                    MasterDataSecondaryCache.getCategoryNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())),
                            false) != null) {
                newClaimItem.setCategory(MasterDataSecondaryCache.getCategoryNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())), false));
            } else if (this.boolCategoriesFiltered && spinnerCategory.getSelectedItemPosition() >= 0 &&
                    adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition()) != null &&
                    MasterDataSecondaryCache.getCategoryFilteredNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())),
                            false) != null) {
                newClaimItem.setCategory(MasterDataSecondaryCache.getCategoryFilteredNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())), false));
            }
            if (spinnerCurrency.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()) != null) {
                newClaimItem.setCurrencyId(MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()));
            }
            if (spinnerClient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()) != null) {
                newClaimItem.setClient(MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()));
            }
            // Dependent spinners are only read when visible, so hidden ones leave their fields
            // unset.
            if (spinnerSubclient.getVisibility() == View.VISIBLE && spinnerSubclient.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()) != null) {
                newClaimItem.setSubclient(MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()));
            }
            // The id lookup needs to know whether the approver was defaulted, because a defaulted
            // selection maps positions differently.
            if (spinnerClientApprovers.getVisibility() == View.VISIBLE && spinnerClientApprovers.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted) != null) {
                newClaimItem.setClientApprover(MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted));
            }
            if (spinnerClientAccountsClerk.getVisibility() == View.VISIBLE && spinnerClientAccountsClerk.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted) != null) {
                newClaimItem.setClientAccountsClerk(MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted));
            }
            if (spinnerVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()) != null) {
                newClaimItem.setVendor(MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()));
            }
            if (spinnerSubVendor.getVisibility() == View.VISIBLE && spinnerSubVendor.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()) != null) {
                newClaimItem.setSubVendor(MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()));
            }
            // The sync error state is read from the stored item once and then cached; any count of
            // 1 or more means an error. It stays null when there is no stored item, so the next
            // call checks again, and false is sent meanwhile.
            if (this.isSyncError == null) {
                ClaimItemDbm existingDbm = this.getClaimItemFromDb();
                if (existingDbm != null) {
                    this.isSyncError = existingDbm.getSyncError() != null && existingDbm.getSyncError() >= 1;
                }
            }
            newClaimItem.setSyncError(this.isSyncError != null ? this.isSyncError : false);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get claim item error");
        }
        return newClaimItem;
    }

    private void initiateSplitView() {
        // The split button is shown only when the company has split items enabled.
        if (this.companySettingsDao == null || !this.companySettingsDao.isCompanySplitItemEnabled()) {
            this.buttonAddSplit.setVisibility(View.GONE);
        } else {
            this.buttonAddSplit.setVisibility(View.VISIBLE);
            this.initiateSplitViewCount();
        }
    }

    private void initiateData() {
        // Save-in-progress items skip this, because their UI is restored by setupSipUi later in
        // setView.
        if (!this.instanceState.isSip()) {
            this.updateDisplay(true);
        }
    }

    /*
     *  Prefill information if available
     */
    private void initiateView() {
        // A missing "inflate" extra reads as -1, so only the value 2 suppresses the receipt. Empty
        // or missing "imagepostion" values are ignored.
        if (getIntent().getIntExtra("inflate", -1) != 2 && getIntent().getStringExtra("imagepostion") != null && !getIntent().getStringExtra("imagepostion").equals("")) {
            receiptId = getIntent().getStringExtra("imagepostion");
        }
    }
}
