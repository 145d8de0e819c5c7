package com.tellatec.WebexpensesUI3;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowButton;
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
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.CategoryDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemAddEditValidationService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateWsm;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.CreditCardUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Add/edit screen for a single claim item. Category choice drives which mileage, travel, VAT,
 * attendee, client and per-diem views are shown.
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements MileageDistanceDelegate, IMileageActivity, IPerDiemActivity, IClaimItemIdActivity {

    private boolean isLineItemApproveEnabled;
    private final ApplicationSettingsSp applicationSettingsSp;
    private String strClientId;
    private boolean isClientCostCenterEnabled;
    private boolean isClientApprovalEnabled;
    private boolean isClaimAccountsClerkId;
    private String claimAccountsClerkId;
    private boolean isCompanyLockDistanceVerificationEnabled;
    private ArrayAdapter<String> adapterClient;
    private ArrayAdapter<String> adapterClientAccountsClerk;
    /**
     * Static, so this index is shared by every instance of the activity.
     */
    private static int intClientEntryIndex; //Index at which client entered in entryExpenses array
    /**
     * Static, so this index is shared by every instance of the activity.
     */
    private static int intClientAccountsClerkIndex; //Index at which Accounts Clerk entered in entryExpenses array
    private RoutePathEnum routePathEnum;
    private ClaimItemStateService instanceState;
    private ClaimItemDbm creditCardItem;

    private FormListRowCategory spinnerCategory;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerClientAccountsClerk;
    private FormListRowSpinner spinnerCurrency;
    private FormListRowDatePicker ciDatePicker;
    private FormListRowEditText editSpendUnits;
    private LinearLayoutWithVisibilityEvent linearLayoutAttendee;
    private ListView listViewTravelVia;
    private FormListRowButton buttonViewMap;
    private FormListRowEditText editNoOfAttendees;

    // Mileage
    private MileageService mileage;

    private FormListRowSpinner spinnerMileageRate;
    private LinearLayoutWithVisibilityEvent linearLayoutMileageUnitsView;
    private FormListRowEditText editMileageunits;

    // Travel
    private TravelService travel;

    private LinearLayoutWithVisibilityEvent linearLayoutTravel;
    private FormListRowCheckbox checkboxClientApproval;
    private FormListRowEditText editTextAmount;
    private FormListRowEditText editTextFxRate;
    private FormListRowSpinner spinnerCountry;
    private FormListRowEditText editAdditionalDescription;
    private FormListRowEditText editExtraDetail;

    //VAT Type
    private LinearLayout linearLayoutVatrateView;

    private boolean boolSpinnerCategoryStatus;
    private boolean boolFromCategorySet;
    private CategorySpinnerAdapter adapterCategorySpinner;
    private boolean boolCategoriesFiltered;
    /**
     * Holds the client id at intClientEntryIndex and the accounts-clerk id at
     * intClientAccountsClerkIndex.
     */
    private final String[] strEntryExpenses;
    private HashMap<String, String> hashMapCategoryTravelAndMileage;
    private HashMap<String, String> hashMapCategoryTravel;
    private Long attendeeOption;
    private String strCategoryId;
    private ClaimItemAddEditValidationService validation;
    private Boolean hasAccountsClerkBeenDefaulted;
    private boolean wantClientAccountsSpinnerRefresh;
    private Boolean extraAttendeeDetails;
    private PerDiemService perDiemService;
    public CO2Service co2Service;
    private boolean receiptRequiredForCat;
    Boolean cjhasClientAccountClerks;

    private void setClientAccountsClerk(int position) {
        // Both flags are reset on every client change so nothing carries over from the previous
        // client.
        hasAccountsClerkBeenDefaulted = false;
        isClaimAccountsClerkId = false;
        String[] accountsClerks = null;
        try {
            strClientId = MasterDataSecondaryCache.getClientNameId(position);
            accountsClerks = MasterDataSecondaryCache.getClientAccountsNames(strClientId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get client account names error");
        }

        // If the client has no clerks of its own, the claim's existing accounts clerk is used, but
        // only when its id still resolves to a name in master data.
        if (accountsClerks == null || accountsClerks.length == 0) {
            isClaimAccountsClerkId = true;
            if (claimAccountsClerkId != null &&
                        MasterData.getAccountsClerksIdName() != null &&
                        MasterData.getAccountsClerksIdName().get(claimAccountsClerkId) != null) {
                accountsClerks = new String[] { (String) MasterData.getAccountsClerksIdName().get(claimAccountsClerkId) };
            } else if (isSipOrCj()) {
                spinnerClientAccountsClerk.setVisibility(View.GONE);
                cjhasClientAccountClerks = false;
            }
        }

        if (accountsClerks != null && accountsClerks.length != 0) {
            cjhasClientAccountClerks = true;
            // This block can only show the spinner, never hide it. It needs line-item approval
            // plus either a ticked client-approval box (with cost centres) or client approval
            // enabled (without cost centres).
            if (isSipOrCj()
                    && isLineItemApproveEnabled &&
                    ((isClientCostCenterEnabled && checkboxClientApproval.isChecked()) || (!isClientCostCenterEnabled && isClientApprovalEnabled)) &&
                    spinnerClientAccountsClerk.getVisibility() != View.VISIBLE) {
                spinnerClientAccountsClerk.setVisibility(View.VISIBLE);
            }
            // A single clerk is treated as defaulted, and the flag changes how
            // getClientAccountsClerkId resolves the selected position.
            if (accountsClerks.length == 1) {
                accountsClerks = new String[] { accountsClerks[0] };
                hasAccountsClerkBeenDefaulted = true;
            }
            // The first call only arms this flag and leaves the spinner's current adapter and
            // selection in place; every later call rebuilds the adapter from the newly chosen
            // client's clerks.
            if (wantClientAccountsSpinnerRefresh) {
                adapterClientAccountsClerk = new ArrayAdapter<>(this, R.layout.list_item, accountsClerks);
                spinnerClientAccountsClerk.setAdapter(adapterClientAccountsClerk);
            } else {
                wantClientAccountsSpinnerRefresh = true;
            }
            try {
                // If the lookup fails, the error is logged and the slot keeps whatever id it held
                // before.
                strEntryExpenses[intClientAccountsClerkIndex] = MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), hasAccountsClerkBeenDefaulted);
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit set client account error");
            }
        } else {
            // Clears the slot so an earlier client's clerk id is not saved with this client.
            strEntryExpenses[intClientAccountsClerkIndex] = null;
        }
    }

    private void setClientSpinner() {
        CompanySettingsDao settingsDao = new CompanySettingsDao();
        if (MasterData.getClientNames() != null && settingsDao.isCompanyClientEnabled()) {
            ArrayList<String> arrayClients = new ArrayList<>(Arrays.asList(MasterData.getClientNames()));
            adapterClient = new ArrayAdapter<>(this, R.layout.list_item, arrayClients);
            if (adapterClient.getCount() == 0) {
                enableOrDisableClientViews(View.GONE);
            } else {
                if (isLineItemApproveEnabled && isClientCostCenterEnabled) {
                    // The checkbox listener is only wired when both cost centres and line-item
                    // approval are on.
                    checkboxClientApproval.setOnClickListener(view -> enableOrDisableApproverAndAccountsPerson(checkboxClientApproval.isChecked()));
                }
                enableOrDisableClientViews(View.VISIBLE);
                spinnerClient.setAdapter(adapterClient);

                String appSettingsClientNameOrId = applicationSettingsSp.getClient();
                HashMap<String, String> clientIdName = MasterData.getClientsNameId();

                // A client stored in app settings takes priority. When it is set but does not
                // resolve, the company default is not tried.
                if (appSettingsClientNameOrId != null) {
                    if (clientIdName != null && clientIdName.get(appSettingsClientNameOrId) != null) {
                        spinnerClient.setSelection(adapterClient.getPosition(clientIdName.get(appSettingsClientNameOrId)));
                    }
                } else {
                    String defaultClientId = settingsDao.getDefaultClientId();
                    if (defaultClientId != null &&
                            clientIdName != null &&
                            clientIdName.get(defaultClientId) != null &&
                            clientIdName.get(defaultClientId) != null) {
                        spinnerClient.setSelection(adapterClient.getPosition(clientIdName.get(defaultClientId)));
                    }
                }
                try {
                    // Stores the id of whatever client ends up selected, which is the adapter's
                    // first entry when neither lookup matched.
                    strEntryExpenses[intClientEntryIndex] = MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition());
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit set client spinner error");
                }
            }
        } else {
            enableOrDisableClientViews(View.GONE);
        }
    }

    private void setOnMileageRateSelection() {
        spinnerMileageRate.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is range-checked before the cast to int. An out-of-range id keeps the
                // previous rate, but the amount is still recalculated.
                if (mileage.getMileageRates() != null && id >= 0 && id < mileage.getMileageRates().size()) {
                    mileage.setSelectedMileageRate((MileageRateWsm) mileage.getMileageRates().get((int) id));
                }
                mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setCategory() {
        setCategorySpinner();
    }

    private void setOnCategorySelection(final boolean isLoading) {
        spinnerCategory.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // isLoading is captured when the listener is registered, so every later selection sees
            // that same value, not just the first.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    categorySelectionChanged(isLoading);
                } catch (ParseException e) {
                    ErrorLogger.log(e, "Error with fetching mileage rates, can't parse date");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {    }
        });
    }

    private void categorySelectionChanged(boolean isLoading) throws ParseException {
        // Hides the keyboard before the category's layout is applied.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(spinnerCategory.getWindowToken(), 0);
        Category category = (Category) spinnerCategory.getSelectedItem();
        try {
            // "-1" marks no category; setAttendeeView checks for this value. If the lookup throws,
            // strCategoryId keeps its previous value.
            strCategoryId = (category == null) ? "-1" : getSelectedCategoryId();
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit category item selected error");
        }

        //category policy
        if (MasterData.getCompany().getCategoryPolicyEnabled() != null && MasterData.getCompany().getCategoryPolicyEnabled()) {
            // A blank or whitespace-only policy hides the policy icon.
            boolean policyAvailable = category != null && category.getPolicy() != null && !category.getPolicy().trim().equals("");
            spinnerCategory.setPolicyIconVisible(policyAvailable);
            spinnerCategory.setPolicyIconOnClick(e -> onCategoryPolicyClick());
        }

        hashMapCategoryTravel = MasterData.getCategoriesTravelCheck();
        hashMapCategoryTravelAndMileage = MasterData.getCategoriesTravelAndMileageCheck();

        int year, month, day;
        // Falls back to today when no date has been picked, so mileage rates can still be fetched.
        if (!ciDatePicker.isSet()) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = ciDatePicker.getYear();
            month = ciDatePicker.getMonth();
            day = ciDatePicker.getDay();
        }

        // Category flags are stored as strings. Anything other than a case-insensitive "true"
        // counts as false.
        boolean allowMileageRate = false;
        if (category != null &&
                hashMapCategoryTravelAndMileage.get(strCategoryId) != null &&
                Boolean.parseBoolean(hashMapCategoryTravelAndMileage.get(strCategoryId))) {
            allowMileageRate = true;
        }

        boolean allowsTravelLocations = false;
        if (category != null &&
                hashMapCategoryTravel.get(strCategoryId) != null &&
                Boolean.parseBoolean(hashMapCategoryTravel.get(strCategoryId))) {
            allowsTravelLocations = true;
        }
        travel.setTravelCategorySelected(allowsTravelLocations);

        // There are four layouts: mileage with travel, mileage only, travel only, and plain
        // amount. Only the mileage-with-travel layout keeps the via list, so the other three clear
        // it.
        if (allowMileageRate && allowsTravelLocations) {
            editTextFxRate.setVisibility(View.GONE);
            spinnerCountry.setVisibility(View.VISIBLE);
            linearLayoutMileageUnitsView.setVisibility(View.VISIBLE);
            spinnerCurrency.setVisibility(View.GONE);
            spinnerMileageRate.setVisibility(View.VISIBLE);
            // Calendar months are zero-based, hence month + 1. For example, day 5 with month index
            // 2 becomes "5-3-" plus the year for the dd-MM-yyyy pattern. The picker's month is
            // treated the same way.
            mileage.fetchMileageRates(getSelectedCategoryId(), instanceState.getSelectedClaimPk(), this, new SimpleDateFormat("dd-MM-yyyy").parse(day + "-" + (month + 1) + "-" + year));
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            if (MasterDataSecondaryCache.isDistanceVerification()){
                buttonViewMap.setVisibility(View.VISIBLE);
            }
            listViewTravelVia.setVisibility(View.VISIBLE);
            linearLayoutTravel.setVisibility(View.VISIBLE);
            // Distance can't be typed in when the company locks distance verification.
            editMileageunits.setEnabled(!isCompanyLockDistanceVerificationEnabled);
        } else if (allowMileageRate) {
            editTextFxRate.setVisibility(View.GONE);
            spinnerCountry.setVisibility(View.VISIBLE);
            linearLayoutMileageUnitsView.setVisibility(View.VISIBLE);
            // Focus is not moved while loading a SIP or ACR item.
            if (!(isLoading && (instanceState.isSip() || instanceState.isAcr())))
                editMileageunits.requestTextFocus();

            mileageUnitsDecimalPointRestriction();
            spinnerCurrency.setVisibility(View.GONE);
            spinnerMileageRate.setVisibility(View.VISIBLE);
            mileage.fetchMileageRates(getSelectedCategoryId(), instanceState.getSelectedClaimPk(), this, new SimpleDateFormat("dd-MM-yyyy").parse(day + "-" + (month + 1) + "-" + year));
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            linearLayoutTravel.setVisibility(View.GONE);
            editMileageunits.setEnabled(true);
            travel.clearVia();
        } else if (allowsTravelLocations) {
            editTextFxRate.setVisibility(View.VISIBLE);
            spinnerCountry.setVisibility(View.VISIBLE);
            if (!(isLoading && (instanceState.isSip() || instanceState.isAcr())))
                editTextAmount.requestFocus();

            amountDecimalPointRestriction();
            linearLayoutMileageUnitsView.setVisibility(View.GONE);
            spinnerCurrency.setVisibility(View.VISIBLE);
            spinnerMileageRate.setVisibility(View.GONE);
            listViewTravelVia.setVisibility(View.GONE);
            buttonViewMap.setVisibility(View.GONE);
            linearLayoutTravel.setVisibility(View.VISIBLE);
            editMileageunits.setEnabled(true);
            travel.clearVia();
        } else {
            editTextFxRate.setVisibility(View.VISIBLE);
            spinnerCountry.setVisibility(View.VISIBLE);
            if (!(isLoading && (instanceState.isSip() || instanceState.isAcr()))){
                editTextAmount.requestFocus();
            }
            amountDecimalPointRestriction();
            linearLayoutMileageUnitsView.setVisibility(View.GONE);
            spinnerCurrency.setVisibility(View.VISIBLE);
            spinnerMileageRate.setVisibility(View.GONE);
            linearLayoutTravel.setVisibility(View.GONE);
            travel.clearVia();
        }
        // The amount field is shown whichever layout was chosen.
        editTextAmount.setVisibility(View.VISIBLE);

        if (MasterData.company != null &&
                MasterData.company.getCcDescriptionSaveEnabled() &&
                isCreditCardSource()) {
            editAdditionalDescription.setVisibility(View.VISIBLE);
        } else {
            editAdditionalDescription.setVisibility(View.GONE);
        }

        // A receipt is required only when the category flag is exactly "Y".
        receiptRequiredForCat = category != null && category.getReceiptAvailable().equals("Y");
        receiptsAvailable(receiptRequiredForCat);
        toggleVatView(true);

        perDiemService.handleCategoryChange(category, checkInternetConnection());

        co2Service.onCategoryChange(category);

        //Check if this will enable spendUnits
        if (category != null && category.getSpendLimitPerUnit()) {
            editSpendUnits.setVisibility(View.VISIBLE);
            editSpendUnits.setLabelText("No. of " + category.getPerUnitLabel());
        } else {

            editSpendUnits.setVisibility(View.GONE);
        }

        if (category != null && category.getFreeText()) {
            editExtraDetail.setVisibility(View.VISIBLE);
        } else
        {
            editExtraDetail.setVisibility(View.GONE);
            // Hidden extra detail is emptied so stale text is not saved with the new category.
            editExtraDetail.setText("");
        }

        enableOrDisableClientViews(validation.isClientVisible(MasterData.company, category) ? View.VISIBLE : View.GONE);
        enableOrDisableVendor(validation.isVendorVisible(MasterData.company, category) ? View.VISIBLE : View.GONE);

        setAttendeeView(strCategoryId);

        // Country and VAT setup only runs while the VAT view is visible. boolFromCategorySet is
        // raised first so the setters know a category change triggered them.
        if (linearLayoutVatrateView.getVisibility() == View.VISIBLE) {
            if (!instanceState.hasSelectedClaimItemPk()) {
                boolFromCategorySet = true;
                setCountrySpinner(category);
                setVatrateSpinner(category);
                setVatRateOnOffState(category);
            } else {
                // On an existing item the first category selection after loading finds this flag
                // set, so the stored country and VAT values are kept; later category changes reset
                // them from the category.
                if (!boolSpinnerCategoryStatus) {
                    boolFromCategorySet = true;
                    setCountrySpinner(category);
                    setVatrateSpinner(category);
                    setVatRateOnOffState(category);
                    boolSpinnerCategoryStatus = false;
                } else {
                    boolSpinnerCategoryStatus = false;
                }
            }
        }

        // Runs last so it sees the visibility chosen above.
        updateAmountEnabledState();
        assignTravelHandlers();
    }

    private void setAttendeeView(String categoryID) {
        // A null id, or a null attendee option, leaves the attendee views as they are. So does an
        // option other than the three known ones.
        if (categoryID != null) {
            CategoryDao categoryDao = new CategoryDao();
            CategoryDaoEi categoryDaoEi = new CategoryDaoEi();
            Long attendeeOptions = categoryDao.getAttendeeOptionByCategoryId(categoryID, false);
            attendeeOption = attendeeOptions;
            extraAttendeeDetails = categoryDao.getBoolCategoryHeader(categoryID, categoryDaoEi.getExtraAttendeeDetails(), false);
            if (attendeeOptions != null) {
                // The "-1" no-category marker hides the attendee views just as the not-required
                // option does.
                if (!attendeeOptions.equals(Constants.ATTENDEE_OPTION_NOT_REQUIRED) && !categoryID.equals("-1")) {
                    if (attendeeOptions.equals(Constants.ATTENDEE_OPTION_OPTIONAL)) {
                        linearLayoutAttendee.setVisibility(View.VISIBLE);
                        editNoOfAttendees.setVisibility(View.GONE);
                    } else if (attendeeOptions.equals(Constants.ATTENDEE_OPTION_REQUIRED)) {
                        linearLayoutAttendee.setVisibility(View.VISIBLE);
                        // The attendee count field only appears for required attendees when the
                        // category asks for extra attendee details.
                        if (extraAttendeeDetails != null && extraAttendeeDetails) {
                            editNoOfAttendees.setVisibility(View.VISIBLE);
                        } else {
                            editNoOfAttendees.setVisibility(View.GONE);
                        }
                    }
                } else {
                    linearLayoutAttendee.setVisibility(View.GONE);
                    editNoOfAttendees.setVisibility(View.GONE);
                }
            }
        }
    }

    private ICategoryFilter getCategoryFilter(boolean isClaimItemCreditCard) {
        return CategoryUtil.getCategoryFilter(isClaimItemCreditCard, instanceState.isClaimantJourney(), instanceState.isSip());
    }

    private void setCategorySpinner() {
        // The credit-card route counts as having an item even when no claim item key is selected.
        boolean hasClaimItem = instanceState.hasSelectedClaimItemPk() || routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM;

        // If is credit card item
        boolean isClaimItemCreditCard = false;
        boolean hasCreditCardItem = false;

        ClaimItemDbm claimItem = null;

        if (hasClaimItem) {
            // check if credit card
            if (routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM) {
                claimItem = creditCardItem;
            } else {
                claimItem = getClaimItemFromDb();
            }

            // An item counts as found only with a non-blank id and a source, and only then is its
            // source checked for credit card.
            if (claimItem != null && claimItem.getClaimItemId() != null && claimItem.getClaimItemId().trim().length() > 0 && claimItem.getSource() != null) {
                isClaimItemCreditCard = CreditCardUtil.isCreditCardSource(claimItem.getSource());
                hasCreditCardItem = true;
            }
        }

        // An existing claim item that is not from a credit card shows all categories unfiltered
        if (hasCreditCardItem && !isClaimItemCreditCard) {
            setCategorySpinnerWithAllCategories();
        } else {
            // setup new category filter
            ICategoryFilter categoryFilter = getCategoryFilter(isClaimItemCreditCard);
            setCategorySpinnerWithFilteredCategories(categoryFilter);
        }

        // The adapter is attached only after one of the branches above has built it.
        spinnerCategory.setAdapter(adapterCategorySpinner);
    }

    private void setCategorySpinnerWithAllCategories() {
        String[] positions = MasterData.getCategoryPositions();
        boolCategoriesFiltered = false;
        // Built with boolCategoriesFiltered false to mark the list as unfiltered.
        adapterCategorySpinner = new CategorySpinnerAdapter(this, R.layout.category_spinner_list, positions, boolCategoriesFiltered, false);
    }
}
