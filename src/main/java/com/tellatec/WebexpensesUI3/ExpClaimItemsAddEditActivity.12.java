package com.tellatec.WebexpensesUI3;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.LinearLayoutWithVisibilityEvent;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.models.TravelDetails;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateWsm;
import com.tellatec.WebexpensesUI3.util.CreditCardUtil;
import com.tellatec.WebexpensesUI3.util.TravelDetailsParser;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements
        IMileageActivity, MileageDistanceDelegate, IPerDiemActivity,
        IClaimItemIdActivity {

    public int setDetailsForEditClaimItem;

    private FormListRowCategory spinnerCategory;
    private CategorySpinnerAdapter adapterCategorySpinner;
    private FormListRowSpinner spinnerCountry; private ArrayAdapter<String> arrAdapterCountry;

    private FormListRowSpinner spinnerVendor;
    private ArrayAdapter<String> adapterVendor;

    private FormListRowSpinner spinnerSubVendor;

    private FormListRowSpinner spinnerVatRate; private ArrayAdapter<String> arrAdapterVatrate;
    private FormListRowDatePicker ciDatePicker;

    private FormListRowSpinner spinnerMileageRate;

    private FormListRowSpinner spinnerMileageOffsetType;

    private FormListRowEditText editTextAmount;

    private FormListRowEditText editTextFxRate;

    private FormListRowEditText editAdditionalDescription;

    private FormListRowEditText textVatAmount;

    private FormListRowEditText editExtraDetail;

    private FormListRowEditText editMileageunits;

    private FormListRowEditText editSpendUnits;

    private FormListRowEditText editDescription;

    private LinearLayoutWithVisibilityEvent linearLayoutMileageUnitsView;

    private LinearLayoutWithVisibilityEvent linearLayoutTravel;

    private boolean boolSpinnerCategoryStatus, boolSpinnerCountryStatus, boolSpinnerCurrencyStatus;

    private boolean boolDateStatus;

    private boolean boolSpinnerVatrateStatus;

    private boolean boolCategoriesFiltered;

    private LinearLayout listViewTravelViaWrapper;

    public CO2Service co2Service;

    private PerDiemService perDiemService;

    private String receiptId;

    private FormListRowSpinner spinnerClient;

    private FormListRowSpinner spinnerClientAccountsClerk;

    private FormListRowSpinner spinnerClientApprovers;

    private FormListRowSpinner spinnerSubclient;

    private boolean isClientCostCenterEnabled;

    private FormListRowCheckbox checkboxClientApproval;

    private ArrayAdapter<String> adapterClient;

    private ArrayAdapter<String> adapterClientAccountsClerk;

    private ArrayAdapter<String> adapterClientApprovers;

    private boolean isClientApprovalEnabled;

    private boolean isLineItemApproveEnabled;

    private boolean wantClientApproverSpinnerRefresh;

    private boolean wantClientAccountsSpinnerRefresh;

    private Boolean initialClientSelection;

    private MileageService mileage;

    private TravelService travel;

    private ClaimItemStateService instanceState;

    private ListView listViewTravelVia;

    private String travelDetails;

    private final ApplicationSettingsSp applicationSettingsSp;

    /**
     * Fills the add/edit form from a stored claim item. The category is resolved and its field
     * visibility applied first, because later steps copy values only into visible fields. Lookup
     * failures in the spinner sections are logged, but number parsing failures elsewhere propagate
     * to the caller.
     */
    private void setDetails(ClaimItemDbm claimItemDbm, boolean isCategorySelected) throws Exception {

        // Keep the claim item being edited in the instance state
        instanceState.setClaimItemDbmInEdit(claimItemDbm);

        setDetailsForEditClaimItem = 1;
        if ((claimItemDbm.getRowId() != null)) {
            receiptId = claimItemDbm.getRowId();
        }

        // The selection index is the enum ordinal, so the offset type spinner entries must be in
        // the same order as the OffsetMileageTypes constants. A null stored type falls back to
        // NO_OFFSET.
        spinnerMileageOffsetType.setSelection(
                (claimItemDbm.getOffsetMileageType() != null ? claimItemDbm.getOffsetMileageType() : OffsetMileageTypes.NO_OFFSET)
                .ordinal());

        Date dateExpense = null;
        if (claimItemDbm.getExpenseDate() != null) {

            try {
                // The US locale keeps month abbreviations in English whatever the device locale
                // is. The text is interpreted in the device time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getDefault());
                dateExpense = sdf.parse(claimItemDbm.getExpenseDate());
            } catch (Throwable error) {
                ErrorLogger.log(error, "Claim items add / edit set detail date parse error");
            }

            // If parsing failed, dateExpense is still null and is passed to the picker as it is.
            try {
                boolDateStatus = true;
                ciDatePicker.setDate(dateExpense);
            } catch (Throwable error) {
                ErrorLogger.log(error, "Claim items add / edit set detail date format error");
            }
        }

        setReceiptsView(claimItemDbm);

        String categoryId = null;

        // A missing category maps to "-1", the same id used as the default category below.
        if (claimItemDbm.getCategoryId() == null) {
            categoryId = "-1";
        } else if (claimItemDbm.getCategoryId() != null){
            categoryId = claimItemDbm.getCategoryId();
        }

        CategoryDao categoryDao = new CategoryDao();
        Category categoryDbm = categoryDao.getCategoryById(categoryId, false);

        // Category filter validation in edit mode
        ICategoryFilter categoryFilter = getCategoryFilter(CreditCardUtil.isCreditCardSource(claimItemDbm.getSource()));

        // The filter depends on whether the item came from a credit card. A stored category the
        // filter rejects is replaced by the default "-1" category, and categoryId is reset too so
        // every later lookup uses the default.
        if (!categoryFilter.allow(categoryDbm)) {
            categoryDbm = categoryDao.getCategoryById("-1", false); // Set default category
            categoryId = "-1";
        }

        // The CO2 service learns the category here, before its details are set near the end.
        co2Service.onCategoryChange(categoryDbm);

        if (claimItemDbm.getMileageUnits() != null) {
            editMileageunits.setText(claimItemDbm.getMileageUnits());
        } else {
            editMileageunits.setText("");
        }

        // The spinner holds only the stored rate, as a one-element list built from the saved
        // fields. Missing money strings leave the rate unset, and unparseable ones fall back to 0.
        if (claimItemDbm.getMileagerateid() != null) {

            List<MileageRateWsm> mileageRateWsmList = new ArrayList<MileageRateWsm>();

            MileageRateWsm mileageRateWsm = new MileageRateWsm();

            if (claimItemDbm.getMileageuirate() != null) {
                mileageRateWsm.setUiRate(NumberHandlerDao.safeMoneyStringToDouble(
                        claimItemDbm.getMileageuirate(), 0d));
            }

            if (claimItemDbm.getMileageuiratevatable() != null) {
                mileageRateWsm.setUiRateVatable(NumberHandlerDao.safeMoneyStringToDouble(
                        claimItemDbm.getMileageuiratevatable(), 0d));
            }

            if (claimItemDbm.getMileageratedurationid() != null) {
                // Long.parseLong throws NumberFormatException on a non-numeric stored id, and the
                // exception propagates out of setDetails.
                mileageRateWsm.setMileageRateDurationId(Long.parseLong(claimItemDbm
                        .getMileageratedurationid()));
            }

            if (claimItemDbm.getMileagerateid() != null) {
                mileageRateWsm.setMileageRateId(Long.parseLong(claimItemDbm
                        .getMileagerateid()));
            }

            if (claimItemDbm.getMileageratename() != null){
                mileageRateWsm.setName(claimItemDbm.getMileageratename());
            }

            mileage.setSelectedMileageRate(mileageRateWsm);

            mileageRateWsmList.add(mileageRateWsm);

            ArrayAdapter<MileageRateWsm> adapter = new ArrayAdapter<MileageRateWsm>(ExpClaimItemsAddEditActivity.this,
                    R.layout.list_item, mileageRateWsmList);

            spinnerMileageRate.setAdapter(adapter);

            // To hide soft keyboard
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view attached to the window supplies the same token, so the sub client spinner
            // serves to hide the keyboard.
            inputManager.hideSoftInputFromWindow(spinnerSubclient.getWindowToken(), 0);
        }

        HashMap<String,String> categoriesTravelCheck = MasterData.getCategoriesTravelCheck();
        HashMap<String,String> categoriesTravelAndMileageCheck = MasterData.getCategoriesTravelAndMileageCheck();
        HashMap<String,String> categoriesNameId = MasterData.getCategoriesNameId();
        boolean statusCategories = false;

        if (categoryId != null) {
            if (categoriesNameId != null) {

                // The category must be present in the name map. Both travel maps are then expected
                // to hold the same id, because get returns null for a missing key and the
                // equalsIgnoreCase call would throw NullPointerException.
                if (categoriesNameId.get(categoryId) != null) {
                    boolean boolMileage = (categoriesTravelAndMileageCheck.get(categoryId).equalsIgnoreCase("true")) ? true : false;
                    boolean boolTravel = (categoriesTravelCheck.get(categoryId).equalsIgnoreCase("true")) ? true : false;

                    // There are four layouts. Mileage plus travel hides the FX rate, country and
                    // mileage units. Mileage alone shows only the mileage units. Travel alone, or
                    // neither, shows the FX rate and country and uses the amount decimal
                    // restriction.
                    if (boolMileage && boolTravel) {
                        editTextFxRate.setVisibility(View.GONE);
                        spinnerCountry.setVisibility(View.GONE);
                        linearLayoutMileageUnitsView.setVisibility(View.GONE);

                        travel.setTravelCategorySelected(true);
                    } else if (boolMileage) {
                        editTextFxRate.setVisibility(View.GONE);
                        spinnerCountry.setVisibility(View.GONE);
                        linearLayoutMileageUnitsView.setVisibility(View.VISIBLE);

                        travel.setTravelCategorySelected(false);

                        mileageUnitsDecimalPointRestriction();
                    } else if (boolTravel) {
                        editTextFxRate.setVisibility(View.VISIBLE);
                        spinnerCountry.setVisibility(View.VISIBLE);

                        travel.setTravelCategorySelected(true);

                        amountDecimalPointRestriction();

                        linearLayoutMileageUnitsView.setVisibility(View.GONE);
                    } else {
                        editTextFxRate.setVisibility(View.VISIBLE);
                        spinnerCountry.setVisibility(View.VISIBLE);

                        travel.setTravelCategorySelected(false);

                        amountDecimalPointRestriction();

                        linearLayoutMileageUnitsView.setVisibility(View.GONE);
                    }

                    editTextAmount.setVisibility(View.VISIBLE);

                    // The additional description is shown only for credit card items, and only
                    // when the company saves card descriptions.
                    if (MasterData.company.getCcDescriptionSaveEnabled() &&
                        isCreditCardSource()) {
                        editAdditionalDescription.setVisibility(View.VISIBLE);
                    } else {
                        editAdditionalDescription.setVisibility(View.GONE);
                    }

                    setAttendeeView(categoryId);
                    // This result decides at the end whether the whole form is made read-only.
                    statusCategories = setChangeableStatusOfCategory(categoryId, categoryFilter);
                    updateAmountEnabledState();

                    // Failures here are logged rather than thrown, so the remaining fields still
                    // load.
                    try {
                        setCountrySpinner(categoryDbm);
                        setVatrateSpinner(categoryDbm);
                    } catch (Exception error) {
                        ErrorLogger.log(error, "Claim items add / edit set country and vat spinner error");
                    }
                }
            }
        }

        // Setting the position of the category based / non based on the category filter
        HashMap<String,String> categoriesPositionId = MasterData.getCategoriesPositionId();
        HashMap<String,String> categoriesPositionFilteredId = MasterData.getCategoriesFilteredPositionId();

        // Filtered and unfiltered categories use separate position maps. The category change
        // handler runs only when the id is found in the map that matches the current filter state.
        if (!boolCategoriesFiltered && categoriesPositionId != null) {
            if (categoriesPositionId.get(categoryId) != null) {
                int position = adapterCategorySpinner.getPosition(categoriesPositionId.get(categoryId));
                spinnerCategory.setSelection(position);
                categorySelectionChanged(instanceState.isSip());
            }
        } else if (boolCategoriesFiltered && (categoriesPositionFilteredId != null)) {
            if (categoriesPositionFilteredId.get(categoryId) != null) {
                int position = adapterCategorySpinner.getPosition(categoriesPositionFilteredId.get(categoryId));
                spinnerCategory.setSelection(position);
                categorySelectionChanged(instanceState.isSip());
            }
        }

        try {

            boolSpinnerVatrateStatus = true;
            // The country is selected only when its name is known. VAT rates are still loaded for
            // the country id even when the name lookup fails.
            if (claimItemDbm.getCountryId() != null &&
                MasterData.getCountriesIdName()!= null && arrAdapterCountry != null) {

                if (MasterData.getCountriesIdName().get(claimItemDbm.getCountryId()) != null) {
                    spinnerCountry.setSelection(
                            arrAdapterCountry.getPosition(
                                    MasterData.getCountriesIdName()
                                              .get(claimItemDbm.getCountryId())
                            )
                    );
                }

                loadSpinnerVatRate(claimItemDbm.getCountryId());
            }

            // A missing VAT amount shows zero rounded to two decimals.
            textVatAmount.setText(
                    (
                            claimItemDbm.getVatAmount() != null
                                ? claimItemDbm.getVatAmount()
                                : NumberHandlerDao.roundToTwoDigits(Double.valueOf(0d))
                    )
            );

            // A stored VAT rate takes precedence. VAT amount mode is switched on only when there
            // is no rate but a stored VAT amount exists.
            if (claimItemDbm.getVatRate() != null &&
                claimItemDbm.getVatRateId() != null && arrAdapterVatrate != null) {

                if (MasterData.getVatratesIdName().get(claimItemDbm.getVatRateId()) != null) {
                    // getPosition returns -1 for a name that is not in the adapter, so the first
                    // entry (position 0) is selected instead.
                    spinnerVatRate.setSelection((arrAdapterVatrate.getPosition(MasterData.getVatratesIdName().get(claimItemDbm.getVatRateId()))) == -1 ? 0 : arrAdapterVatrate.getPosition(MasterData.getVatratesIdName().get(claimItemDbm.getVatRateId())));
                    setVatRateChecked(true);
                    setRadioButtonVatRateOnState();

                    if (claimItemDbm.getAmount() != null) {
                        setVatAmount(claimItemDbm.getAmount().trim());
                    }
                }

            } else if (claimItemDbm.getVatAmount() != null){
                setVatAmountChecked(true);
                setRadioButtonVatAmountOnState();
            }

            setVatRateOnOffState(categoryDbm);

            // These flags are set only if nothing above in this try threw.
            boolSpinnerCategoryStatus = true;
            boolSpinnerCountryStatus = true;
            boolSpinnerCurrencyStatus = true;

        } catch (Exception error) {
            ErrorLogger.log(error, "Claim items add / edit set vat rate error");
        }

        // The stored values below are copied only into fields that the category step left visible.
        // A hidden field keeps whatever text it already had, so this block must run after the
        // category visibility has been applied.
        if ((editExtraDetail.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getExtraDetail() != null)) {
            editExtraDetail.setText(claimItemDbm.getExtraDetail());
        }

        if ((editAdditionalDescription.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getAdditionalDescription() != null)) {
            editAdditionalDescription.setText(claimItemDbm.getAdditionalDescription());
        }

        if ((editTextAmount.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getAmount() != null)) {
            // Double.valueOf throws NumberFormatException on a non-numeric stored amount, and this
            // line is outside any try, so the exception leaves setDetails.
            editTextAmount.setText(NumberHandlerDao.roundToTwoDigits(Double.valueOf(claimItemDbm.getAmount())));
        }

        if (linearLayoutTravel.getVisibility() == View.VISIBLE) {

            travel.copyClaimItemToTravelData(claimItemDbm);

            // Route verification is skipped for Sip or Cj items. The parse uses the travelDetails
            // field, not this local variable, which shadows it.
            if (MasterData.getCompany().getDistanceVerification() && !isSipOrCj()) {
                TravelDetails travelDetails = TravelDetailsParser.parseDestinations(this.travelDetails);

                if (travel.getTravelViaList() != null){
                    listViewTravelViaWrapper.setVisibility(View.VISIBLE);
                    listViewTravelVia.setVisibility(ListView.VISIBLE);
                }

                toggleMileageWarningIndicator(travelDetails.isRouteModified());
            }
        }

        // Spend units are cleared whenever the field is hidden or no value is stored.
        if ((editSpendUnits.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getNoOfSpentUnits() != null)) {
            editSpendUnits.setText(claimItemDbm.getNoOfSpentUnits());
        } else {
            editSpendUnits.setText("");
        }

        if (claimItemDbm.getDescription() != null) {
            editDescription.setText(claimItemDbm.getDescription());
        }

        setCurrencyAndFxRateBasedOnInternetConnection();

        CompanySettingsDao companySettingsDao = new CompanySettingsDao();

        // Client loader
        String clientId = null;
        // Client resolution order: the item, then the stored preference, then the company default,
        // and finally "-1".
        if (companySettingsDao.isCompanyClientEnabled()) {

            clientId = claimItemDbm.getClientId();
            if (clientId == null) {
                // fetch the default client from shared preference
                // if not available then check from database again
                // at last, if not availalbe anywhere, then set default as -1 (none)
                clientId = applicationSettingsSp.getClient();
                if (clientId == null) {
                    clientId = companySettingsDao.getDefaultClientId();
                    if (clientId == null) {
                        clientId = "-1";
                    }
                }
            }

            // An empty client id skips the selection entirely. Only a stored value can be empty
            // here, because the fallbacks end in "-1".
            if (!clientId.equals("")) {
                HashMap<String, String> clients = MasterData.getClientsNameId();
                if (clients.get(clientId) != null) {
                    spinnerClient.setSelection(adapterClient.getPosition(clients.get(clientId)));
                } else {
                    // Last option(last available) is the invalid client name
                    if (claimItemDbm.getInvalidClient()){
                        spinnerClient.setSelection(spinnerClient.getCount() - 1);
                    }
                }
            }

            String subClientId = claimItemDbm.getSubclientId();
            if (subClientId == null) {
                subClientId = applicationSettingsSp.getSubClient();
                if (subClientId == null) {
                    subClientId = companySettingsDao.getDefaultSubClientId();
                    if (subClientId == null) {
                        subClientId = "-1";
                    }
                }
            }

            if (!subClientId.equals("")) {
                HashMap<String, String> subClients = MasterData.getSubClientsNameId();
                // The sub client names come from the cache for the resolved client. With no cached
                // entry, the sub client spinner keeps its previous adapter.
                String[] arrayNames = MasterDataSecondaryCache.getSubClientNames(clientId);
                if (arrayNames != null) { // Cache
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ExpClaimItemsAddEditActivity.this, R.layout.list_item, arrayNames);
                    spinnerSubclient = (FormListRowSpinner) findViewById(R.id.spinner_subclient);
                    spinnerSubclient.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (subClients.get(subClientId) != null) {
                        spinnerSubclient.setSelection(adapter.getPosition(subClients.get(subClientId)));
                        // To hide the soft keyboard
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(spinnerSubclient.getWindowToken(), 0);
                    }
                }
            }
        }

        // Stay true unless a valid selection is found in the spinners
        boolean clientApproverInvalid = true;
        boolean accountsClerkInvalid = true;

        if (isLineItemApproveEnabled) { // Client approver

            // Show the line item approval views
            enableOrDisableLineItemViews(View.VISIBLE);

            // If line item is having client approval true and client cost center available then make it true
            if (claimItemDbm.getClientApprovalEnabled() != null &&
                Boolean.parseBoolean(claimItemDbm.getClientApprovalEnabled()) &&
                isClientCostCenterEnabled) {

                checkboxClientApproval.setChecked(true);
                enableOrDisableApproverAndAccountsPerson(true);

            } else {
                checkboxClientApproval.setChecked(false);
                enableOrDisableApproverAndAccountsPerson(isClientApprovalEnabled);
            }

            // Checking the client approver available or not
            // by using the value from claimItem
            String approverId = null;
            if (claimItemDbm.getApproverId() != null) {
                approverId = claimItemDbm.getApproverId();
            }

            if (approverId != null && !approverId.equals("") && MasterDataSecondaryCache.getClientApproverNames(clientId) != null) {
                List<String> clientApproverList = new ArrayList<String>(Arrays.asList(MasterDataSecondaryCache.getClientApproverNames(clientId)));
                if (clientApproverList.size() == 0 ||
                    !clientApproverList.contains(MasterData.getApproversIdName().get(approverId))) {
                    clientApproverList.clear(); // Clearing the client approver list if approver not found
                    if ( instanceState.getClaimDbm() != null &&
                         instanceState.getClaimDbm().getCostCenterId() != null) {
                        MasterDataSecondaryCache.getApproversNames(instanceState.getClaimDbm().getCostCenterId());
                    }
                }
            }

            // The approver list is rebuilt only when a refresh was requested or no adapter exists
            // yet. The client position falls back to 0 when there is no client id or the client
            // map is empty.
            if (companySettingsDao.isCompanyClientEnabled() && (wantClientApproverSpinnerRefresh || adapterClientApprovers == null)) { // company client enabled

                HashMap<String, String> clientsNameId = MasterData.getClientsNameId();
                setClientApprovers((clientId != null && clientsNameId != null && clientsNameId.size() > 0) ?
                        adapterClient.getPosition(clientsNameId.get(clientId)) : 0);
                wantClientApproverSpinnerRefresh = false;
            }

            if (approverId == null) {
                approverId = "-1";
            }

            if (!approverId.equals("")) {
                HashMap<String, String> approvers = MasterData.getClientApproversNameId();
                if (approvers.get(approverId) != null) {
                    String approvername = approvers.get(approverId);
                    if (adapterClientApprovers != null) {
                        int pos = adapterClientApprovers.getPosition(approvername);
                        spinnerClientApprovers.setSelection(pos); // client approvers spinner
                        // Position 0 is the "none" entry and -1 means not found, so only a later
                        // position counts as a valid approver.
                        if (pos > 0) {
                            clientApproverInvalid = false;
                        }
                    }

                } else {
                    // The approver is not in master data. With only the "none" entry present, that
                    // entry is selected. With more entries, position 0 is selected only if the id
                    // matches the cached id at index 0; otherwise the selection is left unchanged.
                    int noOfApprovers = spinnerClientApprovers.getCount();
                    if (noOfApprovers == 1) { // none only
                        spinnerClientApprovers.setSelection(0);
                    } else if (noOfApprovers > 0) {
                        if (approverId.equals(MasterDataSecondaryCache.getApproverNameId(0))) {
                            spinnerClientApprovers.setSelection(0);
                        }
                    }
                }
            }

            // Checking the accounts clerk which is available in current line item or not
            // by using the value from claimitem
            String accountsClerkId = null;
            if (claimItemDbm.getAccountsClerkId() != null) {
                accountsClerkId = claimItemDbm.getAccountsClerkId();
            }

            if (accountsClerkId != null && !accountsClerkId.equals("") && MasterDataSecondaryCache.getClientAccountsNames(clientId) != null) {

                // Checking whether the client accounts clerk available in the cache
                List<String> clientAccountsClerkList = new ArrayList<String>(Arrays.asList(MasterDataSecondaryCache.getClientAccountsNames(clientId)));
                if (clientAccountsClerkList.size() == 0 ||
                    !clientAccountsClerkList.contains(MasterData.getApproversIdName().get(approverId))) {
                    clientAccountsClerkList.clear(); // Clearing the client accounts clerk list
                    if ( instanceState.getClaimDbm() != null &&
                         instanceState.getClaimDbm().getCostCenterId() != null ) {
                        MasterDataSecondaryCache.getAccountsClerksNames(instanceState.getClaimDbm().getCostCenterId());
                    }
                }
            }

            // Besides the refresh flag and a missing adapter, the accounts clerk list is also
            // rebuilt whenever the item carries a non-empty clerk id.
            if (companySettingsDao.isCompanyClientEnabled() && (wantClientAccountsSpinnerRefresh ||
                    adapterClientAccountsClerk == null || (accountsClerkId != null && !accountsClerkId.equals("")))) { // company client enabled
                HashMap<String, String> clientsNameId = MasterData.getClientsNameId();
                int position = (clientId != null && clientsNameId != null && clientsNameId.size() > 0) ?
                        adapterClient.getPosition(clientsNameId.get(clientId)) : 0;
                // Whatever the flag held before, setClientAccountsClerk sees it as true, and it is
                // always false after the call returns.
                wantClientAccountsSpinnerRefresh = true;
                setClientAccountsClerk(position);
                wantClientAccountsSpinnerRefresh = false;
            }

            if (accountsClerkId == null) {
                accountsClerkId = "-1";
            }

            if (!accountsClerkId.equals("")) {
                HashMap<String, String> accountsClerks = MasterData.getClientAccountsClerkNameId();
                if (accountsClerks.get(accountsClerkId) != null && adapterClientAccountsClerk != null) {
                    String accountsclerkname = accountsClerks.get(accountsClerkId);
                    int position = adapterClientAccountsClerk.getPosition(accountsclerkname);
                    spinnerClientAccountsClerk.setSelection(position);
                    // As with approvers, position 0 is "none" and -1 is not found, so only a later
                    // position marks the clerk as valid.
                    if (position > 0) {
                        accountsClerkInvalid = false;
                    }
                } else {
                    int noofaccountsclerk = spinnerClientAccountsClerk.getCount();
                    if (noofaccountsclerk == 1) { // none only
                        spinnerClientAccountsClerk.setSelection(0);
                    } else if (noofaccountsclerk > 0) {
                        if (accountsClerkId.equals(MasterDataSecondaryCache.getAccountsClerkNameId(0))) {
                            spinnerClientAccountsClerk.setSelection(0);
                        }
                    }
                }
            }

            // Neither client approver nor accounts clerk selected: refresh both spinners later
            if (accountsClerkInvalid && clientApproverInvalid) {
                initialClientSelection = false;
                wantClientAccountsSpinnerRefresh = true;
                wantClientApproverSpinnerRefresh = true;
            }
        }

        //Vendor loader
        if (companySettingsDao.isCompanyVendorEnabled()) {

            // Vendor resolution follows the same chain as clients: the item, then the preference,
            // then the company default, then "-1".
            String vendorId = claimItemDbm.getVendorId();
            if (vendorId == null) {
                vendorId = applicationSettingsSp.getVendor();
                if (vendorId == null) {
                    vendorId = companySettingsDao.getDefaultVendorId();
                    if (vendorId == null) {
                        vendorId = "-1";
                    }
                }
            }

            if (!vendorId.equals("")) {
                HashMap<String, String> vendors = MasterData.getVendorsNameId();
                if (vendors.get(vendorId) != null) {
                    spinnerVendor.setSelection(adapterVendor.getPosition(vendors.get(vendorId)));
                }
            }

            // The sub vendor fallback chain runs only when the item itself stores a vendor id.
            // Otherwise subVendorId stays null and the sub vendor spinner is left untouched.
            String subVendorId = null;
            if (claimItemDbm.getVendorId() != null) {
                subVendorId = claimItemDbm.getSubVendorId();
                if (subVendorId == null) {
                    subVendorId = applicationSettingsSp.getSubVendor();
                    if (subVendorId == null) {
                        subVendorId = companySettingsDao.getDefaultSubVendorId();
                        if (subVendorId == null) {
                            subVendorId = "-1";
                        }
                    }
                }
            }

            if (subVendorId != null && !subVendorId.equals("")) {
                HashMap<String, String> vendors = MasterData.getSubVendorsNameId();
                String[] arrayNames = MasterDataSecondaryCache.getSubVendorNames(vendorId);
                if (arrayNames != null) { // Cache
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ExpClaimItemsAddEditActivity.this, R.layout.list_item, arrayNames);
                    spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_subvendor);
                    spinnerSubVendor.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (vendors.get(subVendorId) != null) {
                        spinnerSubVendor.setSelection(adapter.getPosition(vendors.get(subVendorId)));
                        // To hide soft keyboard
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(spinnerSubVendor.getWindowToken(), 0);
                    }
                }
            }
        }

        // Set the CO2 details
        co2Service.setDetails(claimItemDbm);

        // Adjust the per diem version for approver edit mode
        perDiemService.adjustVersionForApprover(false, categoryId, claimItemDbm);

        // Set the PerDiem Details
        perDiemService.setDetails(claimItemDbm);

        // When the caller has not already handled category selection, the change handler runs here
        // with false.
        if (!isCategorySelected) {
            categorySelectionChanged(false);
        }

        // Set the attendee details
        setAttendee();

        // Set the split details if has any
        setSplit();

        // To set the view based on retrieve data in edit mode of attendee
        if (claimItemDbm.getCategoryId() != null){
            setAttendeeView(claimItemDbm.getCategoryId());
        }

        initiateAttendeeView();

        expensesEntryStateLoader();

        // All inputs are disabled when the category check above returned true or the intent
        // carries a "readOnly" extra. Otherwise the form stays editable.
        if (!statusCategories && (getIntent() == null || getIntent().getStringExtra("readOnly") == null)) {
            if (getIntent() != null && getIntent().getStringExtra("readOnly") != null) {
                // Disable the action bar view
                navBarControl.enableActionButton(false);
            }
        } else {
            // Disable whole input fields (ReadOnly)
            disableAllViews();
        }
     }

}
