package com.tellatec.WebexpensesUI3;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDualRadio;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.VatRateDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.VatRateDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.Client;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.VatRate;
import com.tellatec.WebexpensesUI3.rewrite.models.Vendor;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import java.util.HashMap;
import java.util.List;

/**
 * Add/edit screen for one claim item. It drives the currency, client, vendor and VAT controls,
 * showing or hiding them and filling their values from MasterData and the item being edited.
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {
    private MileageService mileage;
    private CategorySpinnerAdapter adapterCategorySpinner;
    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowSpinner spinnerCurrency;
    private FormListRowEditText editTextFxRate;
    private FormListRowEditText editTextAmount;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerClientAccountsClerk;
    private FormListRowCheckbox checkboxClientApproval;
    private FormListRowEditText textVatAmount;
    private FormListRowSpinner spinnerCountry;
    private FormListRowSpinner spinnerVatRate;
    private FormListRowDualRadio vatRadio;
    private LinearLayout linearLayoutVatrateView;
    private boolean isClientApprovalEnabled;
    private boolean isClientCostCenterEnabled;
    private boolean isLineItemApproveEnabled;
    private ArrayAdapter<String> arrAdapterVatrate;
    private ArrayAdapter<String> arrAdapterCountry;
    private ArrayAdapter<String> adapterCurrency;
    private boolean boolSpinnerCurrencyStatus;
    private boolean boolCategoriesFiltered;
    private boolean vatRateClickableStatus;
    private boolean boolVatOffState;
    private int intSpinnerCurrency;
    private final ApplicationSettingsSp applicationSettingsSp;

    private boolean wantClientApproverSpinnerRefresh;
    private boolean wantClientAccountsSpinnerRefresh;
    private boolean loading;

    private ClaimItemStateService instanceState;

    Boolean cjhasClientAccountClerks;
    Boolean cjhasClientApprovers;

    // Builds the category adapter from the categories that pass the given filter
    private void setCategorySpinnerWithFilteredCategories(ICategoryFilter categoryFilter) {
        String[] filteredCat = MasterData.getCategoryPositionsFiltered(categoryFilter);
        boolCategoriesFiltered = true;
        adapterCategorySpinner = new CategorySpinnerAdapter(this, R.layout.category_spinner_list, filteredCat, boolCategoriesFiltered, false);
    }

    /**
     * The adapter has to be in place first, because the connection-based step below looks
     * positions up in adapterCurrency.
     */
    private void setCurrency() {
        setCurrencySpinner();
        setCurrencyAndFxRateBasedOnInternetConnection();
        setOnCurrencySelection();
    }

    private void setOnCurrencySelection() {
        spinnerCurrency.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
                // when user first time chooses any currency than need to hide the keyboard.
                intSpinnerCurrency++;
                callFxRate();
                if (((!instanceState.hasSelectedClaimItemPk()
                        && intSpinnerCurrency > 1)
                                || (instanceState.hasSelectedClaimItemPk()
                                && !boolSpinnerCurrencyStatus))) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(spinnerCurrency.getWindowToken(), 0);
                }
                boolSpinnerCurrencyStatus = false;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    private void setCurrencySpinner() {
        // If there are no currency names, the spinner is hidden and no selection is made. The
        // saved settings currency wins over the master default. A settings currency missing from
        // the name map leaves the selection alone and does not fall back to the default.
        if (MasterData.getCurrencyNames() != null) {
            adapterCurrency = new ArrayAdapter<String>(this, R.layout.list_item,
                    MasterData.getCurrencyNames());
            spinnerCurrency.setAdapter(adapterCurrency);

            String currencyISO = applicationSettingsSp.getCurrency();
            if (currencyISO != null) {
                HashMap<String, String> names = MasterData.getCurrenciesNameId();
                if (names != null && names.get(currencyISO) != null) {
                    if (names.get(currencyISO) != null)
                        spinnerCurrency.setSelection(adapterCurrency
                                .getPosition(names.get(currencyISO)));
                    if (instanceState.isSip()) {
                        callFxRate();
                    }
                }
            } else if (MasterData.getDefaultCurrency() != null && MasterData.getDefaultCurrency().getId() != null) {
                String currencyId = MasterData.getDefaultCurrency().getId();
                HashMap<String, String> names = MasterData.getCurrenciesNameId();
                if (currencyId != null) {
                    if (names != null && names.get(currencyId) != null) {
                        spinnerCurrency.setSelection(adapterCurrency
                                .getPosition(names.get(currencyId)));
                        if (instanceState.isSip()) {
                            callFxRate();
                        }
                    }
                }
            }
            // The spinner is shown whenever the name list exists, even if nothing above matched a
            // selection.
            enableOrDisableCurrency(View.VISIBLE);
        } else {
            enableOrDisableCurrency(View.GONE);
        }
    }

    private void enableOrDisableCurrency(int visibility) { spinnerCurrency.setVisibility(visibility); }
    /**
     * Hiding the client spinner is skipped while an item is being edited and it has a client name,
     * so that client stays visible. The subclient spinner is shown only when the selected client
     * has subclients and the client spinner is actually visible; in every other case it is hidden.
     */
    private void enableOrDisableClientViews(int visibility) {
        if (visibility == View.GONE) {
            if (!instanceState.hasClaimItemDbm() || instanceState.getClaimItemDbmInEdit().getClientName() == null)
                spinnerClient.setVisibility(visibility);
        } else {
            spinnerClient.setVisibility(visibility);
        }
        // Show/hide Subclient spinner
        int subclientVisibility = visibility;
        if (visibility == View.VISIBLE) {
            Client selectedClient = getSelectedClient();
            if (selectedClient != null && selectedClient.getSubClients() != null && selectedClient.getSubClients().size() > 0 && spinnerClient.getVisibility() == View.VISIBLE) {
                subclientVisibility = View.VISIBLE;
            } else {
                subclientVisibility = View.GONE;
            }
        }
        enableOrDisableSubclient(subclientVisibility);
        enableOrDisableLineItemViews(visibility);
    }
    private void enableOrDisableLineItemViews(int visibility) {
        // Cost center takes precedence. While it is enabled, the client approval setting is
        // ignored here and only the approval checkbox is toggled.
        if (isLineItemApproveEnabled) {
            if (isClientCostCenterEnabled) {
                //visible only if client costCenter is enabled, disabled- otherwise
                checkboxClientApproval.setVisibility(visibility);
            } else {
                if (isClientApprovalEnabled) {
                    //Approver spinner-- visible/gone based on client approval enabled
                    enableOrDisableApproverAndAccountsPerson(visibility == View.VISIBLE);
                }
            }
        }
    }
    public void enableOrDisableApproverAndAccountsPerson(boolean isVisible) {
        // Don't touch the person fields if we have free text entry or we have picklists configured in CJ,
        // and we decide whether to hide the picklist based on the result of querying the CJ master collections.
        if(!(instanceState.isClaimantJourney() || instanceState.isSip()) || !isVisible || cjhasClientApprovers) {
            spinnerClientApprovers.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            if (isVisible) {   // refresh data, as we do in other places.
                // The refresh flag is raised only for the duration of the call, so the setter
                // rebuilds the list here and nowhere else.
                wantClientApproverSpinnerRefresh = true;
                setClientApprovers(spinnerClient.getSelectedItemPosition());
                wantClientApproverSpinnerRefresh = false;
            }
        }
        if(!(instanceState.isClaimantJourney() || instanceState.isSip()) || !isVisible || cjhasClientAccountClerks) {
            spinnerClientAccountsClerk.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {   // refresh data
                wantClientApproverSpinnerRefresh = true;
                setClientAccountsClerk(spinnerClient.getSelectedItemPosition());
                wantClientAccountsSpinnerRefresh = false;
            }
        }
    }
    private void enableOrDisableSubclient(int visibility) {
        spinnerSubclient.setVisibility(visibility);
    }
    private void enableOrDisableSubVendor(int visibility) {
        spinnerSubVendor.setVisibility(visibility);
    }
    /**
     * Sub-vendors follow the vendor. They are shown only when the vendor is visible and the
     * selected vendor has at least one sub-vendor.
     */
    private void enableOrDisableVendor(int visibility) {
        spinnerVendor.setVisibility(visibility);
        //show visibility according to selected vendor
        if (visibility == View.VISIBLE) {
            Vendor selectedVendor = getSelectedVendor();
            if (selectedVendor != null
                    && selectedVendor.getSubVendors() != null
                    && selectedVendor.getSubVendors().size() > 0) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
        }
        enableOrDisableSubVendor(visibility);
    }
    private void enableOrDisableVatRate(int visibility) {
        linearLayoutVatrateView.setVisibility(visibility);
    }

    private void enableOrDisableCountry(int visibility) {
        spinnerCountry.setVisibility(visibility);
    }
    private void setCurrencyAndFxRateBasedOnInternetConnection() {
        // Without an internet connection the currency can't be changed
        if (this.instanceState.hasSelectedClaimItemPk()) {
            setCurrencyAndFxRateInEditClaimItem(instanceState.getClaimItemDbmInEdit());
            boolean internetConnectionPresence = BaseActivity.checkInternetConnection();
            currencyAndFxRateSettingInEditClaimItem(internetConnectionPresence);
        } else {
            boolean internetConnectionPresence = BaseActivity.checkInternetConnection();
            currencyAndFxRateSetting(internetConnectionPresence);
        }
    }
    @SuppressLint("SetTextI18n")
    public void currencyAndFxRateSetting(boolean connection) {
        // Offline, no rate can be fetched. The base currency is selected if it is known, and the
        // rate is forced to 1.
        if (!connection) {
            HashMap<String, String> names = MasterData.getCurrenciesNameId();
            String currencyId = null;
            if (MasterData.getBaseCurrency() != null && MasterData.getBaseCurrency().getId() != null) {
                currencyId = MasterData.getBaseCurrency().getId();
            }
            if (spinnerCurrency != null && adapterCurrency != null
                    && names != null && currencyId != null
                    && names.get(currencyId) != null) {
                spinnerCurrency.setSelection(adapterCurrency
                        .getPosition(names.get(currencyId)));
            }
            editTextFxRate.setText("1");
        }
        // Clickability follows connectivity whether or not the values above changed.
        spinnerCurrency.setClickable(connection);
    }
    public void currencyAndFxRateSettingInEditClaimItem(boolean connection) {
        if (!connection) {
            setCurrencyAndFxRateInEditClaimItem(instanceState.getClaimItemDbmInEdit());
        }
        spinnerCurrency.setClickable(connection);
    }
    private void setCurrencyAndFxRateInEditClaimItem(ClaimItemDbm claimItemDbmInEdit) {
        if (claimItemDbmInEdit != null) {
            String currencyId = null;
            if (claimItemDbmInEdit.getCurrencyId() != null) {
                currencyId = claimItemDbmInEdit.getCurrencyId();
            }
            HashMap<String, String> names = MasterData.getCurrenciesNameId();
            if (currencyId != null && names != null && names.get(currencyId) != null) {
                spinnerCurrency.setSelection(adapterCurrency
                        .getPosition(names.get(currencyId)));
                // To hide the keyboard after swipe from right to left
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(spinnerCurrency.getWindowToken(), 0);
            }
            // A stored FX rate is copied back only into a visible field, and a null rate leaves
            // the field's current text in place.
            if (editTextFxRate.getVisibility() == View.VISIBLE &&
                    claimItemDbmInEdit.getFxRate() != null) {
                editTextFxRate.setText(claimItemDbmInEdit.getFxRate());
            }
        }
    }
    private void setRadioButtonVatAmountOnState() {
        vatRateOffState();
        vatAmountOnState();
    }
    private void setRadioButtonVatRateOnState() {
        vatRateOnState();
        vatAmountOffState();
    }
    /**
     * The two off-state helpers re-enable the radios, so disabling them has to come last. Radio 1
     * is checked only when isVatOff is true.
     */
    private void setVatOffState(boolean isVatOff) {
        if(isVatOff)
            vatRadio.setRadio1Checked(true);
        vatRateOffState();
        vatAmountOffState();
        setVatRadioButtonClickableOnState(false);
    }
    private void setVatRadioButtonClickableOnState(boolean isClickable) {
        vatRadio.setEnabled(isClickable);
        vatRadio.setRadio1Clickable(isClickable);
        vatRadio.setRadio2Clickable(isClickable);
    }
    private void vatAmountOnState() {
        textVatAmount.setEnabled(true);
        vatRadio.setRadio2Checked(true);
        setVatRadioButtonClickableOnState(true);
    }
    private void vatAmountOffState() {
        //vatrate is false, which means that vat amount will be used.
        textVatAmount.setEnabled(false);
        //both radio buttons should be clickable
        setVatRadioButtonClickableOnState(true);
    }
    private void vatRateOnState() {
        vatRateClickableStatus = true;
        spinnerVatRate.setEnabled(true);
        vatRadio.setRadio1Checked(true);
        setVatRadioButtonClickableOnState(true);

    }
    private void vatRateOffState() {
        vatRateClickableStatus = false;
        //spinner vat rate is true, which means that vatrate will be used.
        spinnerVatRate.setEnabled(false);
        //both radio buttons should be clickable
        setVatRadioButtonClickableOnState(true);
    }
    /**
     * The views are looked up again before use. A fixed-VAT category locks both VAT inputs.
     * Otherwise the state is rebuilt from whichever radio is currently checked.
     */
    private void setVatRateOnOffState(Category category) {
        if (category != null) {
            spinnerCountry = this
                    .findViewById(R.id.spinner_country);
            spinnerVatRate = this
                    .findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
            vatRadio = this
                    .findViewById(R.id.radioVat);
            textVatAmount = this.findViewById(R.id.activity_exp_claimitems_addedit_vatamount);
            if (isCategoryFixedVat(category)) {
                // user can not use vat amount or vat rate
                setVatOffState(true);
                boolVatOffState = true;
            } else {
                setRadiobuttonBehavior();
                boolVatOffState = false;
            }
        }
    }
    private void loadSpinnerCountry() {
        if (MasterData.getCountryNames() != null) {
            arrAdapterCountry = new ArrayAdapter<>(
                    this, R.layout.list_item,
                    MasterData.getCountryNames());
            if (arrAdapterCountry.getCount() <= 0) {
                enableOrDisableCountry(View.GONE);
            } else {
                enableOrDisableCountry(View.VISIBLE);
                spinnerCountry.setAdapter(arrAdapterCountry);
            }
        } else {
            enableOrDisableCountry(View.GONE);
        }
    }
    public void loadSpinnerVatRate(String countryId) {
        // A null country does nothing, so the previous VAT list and its visibility stay as they
        // were. A lookup failure is logged and hides the VAT section, the same as an empty list.
        if (countryId != null) {
            List<String> vatratenames = null;
            {
                try {
                    vatratenames = applyCustomLabelToVatList(MasterDataSecondaryCache.getVatRatesNames(countryId));
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit load spinner vat rate error");
                }
            }
            if (vatratenames != null) {
                arrAdapterVatrate = new ArrayAdapter<>(
                        this, R.layout.list_item, vatratenames);
                if (arrAdapterVatrate.getCount() <= 0) {
                    enableOrDisableVatRate(View.GONE);
                } else {
                    enableOrDisableVatRate(View.VISIBLE);
                    spinnerVatRate.setAdapter(arrAdapterVatrate);
                }
            } else {
                enableOrDisableVatRate(View.GONE);
            }
        }
    }
    /**
     * When the country spinner is hidden, no country is selected and no VAT list is loaded, so
     * arrAdapterVatrate may remain null afterwards.
     */
    private void setCountrySpinner(Category category) {
        spinnerCountry = this
                .findViewById(R.id.spinner_country);
        //don't change the order of the following statement.
        if (spinnerCountry.getVisibility() == View.GONE) {
            // if country spinner is hidden
            return;
        }
        if (category != null) {
            String countryId = getCategoryCountryId(category);
            if (countryId != null
                    && MasterData.getCountriesIdName() != null
                    && arrAdapterCountry != null
                    && MasterData.getCountriesIdName().get(countryId) != null) {
                spinnerCountry.setSelection(arrAdapterCountry.getPosition(MasterData
                        .getCountriesIdName().get(countryId)));
                loadSpinnerVatRate(countryId);
            }
        }
    }
    private void setVatrateSpinner(Category category) {
        spinnerVatRate = this
                .findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
        if (category != null) {
            String vatRateId = getCategoryVatRateId(category);
            if (vatRateId != null
                    && MasterData.getVatratesIdName() != null
                    && MasterData.getVatratesIdName().get(vatRateId) != null) {
                //arrAdapterVatrate is loaded only if user swipes from right to left
                if (arrAdapterVatrate == null) {
                    // This screen will be entered from swipe right to left or from edit claim item
                    if (getSpinnerCountry().getSelectedItem() != null) {
                        // This will be only if the Vat dropdown is inactive
                        String countryId = MasterDataSecondaryCache
                                .getCountryNameId(getSpinnerCountry().getSelectedItemPosition());
                        if (countryId != null && !countryId.trim().isEmpty()) {
                            loadSpinnerVatRate(countryId);
                        }
                    }
                    if (arrAdapterVatrate == null) {
                        // This will be only if the Vat dropdown is active
                        String countryId = getCategoryCountryId(category);
                        if (countryId != null && !countryId.trim().isEmpty()) {
                            loadSpinnerVatRate(countryId);
                        }
                    }
                    if (arrAdapterVatrate == null) {
                        return;
                    }
                }
                // A rate name that is not in the current list gives position -1, and the first
                // entry is selected instead.
                spinnerVatRate.setSelection((arrAdapterVatrate.getPosition(MasterData
                        .getVatratesIdName().get(vatRateId)) == -1)
                        ? 0 : arrAdapterVatrate.getPosition(MasterData
                        .getVatratesIdName().get(vatRateId)));
                setRadioButtonVatRateOnState();
            }
        }
    }
    /**
     * If neither radio is checked, nothing changes.
     */
    private void setRadiobuttonBehavior() {
        // This happens if you swipe left to right
        if (this.isVatRateChecked()) {
            setRadioButtonVatRateOnState();
        } else if (isVatAmountChecked()) {
            setRadioButtonVatAmountOnState();
        }
    }
    /**
     * The country id is returned as a String so it can key the name maps and the VAT cache.
     */
    public String getCategoryCountryId(Category category) {
        if (category != null
                && category.getCountry() != null
                && category.getCountry().getId() != null) {
            return category.getCountry().getId().toString();
        } else {
            return null;
        }
    }
    private String getCategoryVatRateId(Category category) {
        if (category != null && category.getVatRate() != null
                && category.getVatRate().getId() != null) {
            return category.getVatRate().getId().toString();
        } else {
            return null;
        }
    }
    private boolean isCategoryFixedVat(Category category) {
        // A null fixed-VAT value counts as not fixed.
        return category != null && category.getFixedVat() != null && category.getFixedVat();
    }
    // setting the Vat Amount to be prepopulated by Amount based on VatRate
    public void setVatAmount(String amount) {
        // Nothing is written when tax calculation is off. While loading is true the stored VAT
        // amount is kept rather than recalculated.
        if(!this.wantTaxCalculation()) return;
        editTextAmount = this.findViewById(R.id.ci_amount);
        textVatAmount = this.findViewById(R.id.activity_exp_claimitems_addedit_vatamount);
        if (!loading)
            textVatAmount.setText(calculateVatAmount(amount));
    }

    /**
     * Returns "0.00" when there is no VAT rate id, when the rate is null or "-1", when the amount
     * is blank or unparsable, or when the mileage service returns null. The result is the VAT
     * contained in a gross figure: 120.00 at 20 gives 120 - 120/1.2 = 20.00.
     */
    private String calculateVatAmount(String amount) {
        Double dblVatAmount;
        String strVatRateId = getVatRateId();
        if (strVatRateId != null) {
            String strVatRate = getVatRate(strVatRateId);
            if (strVatRate != null && !strVatRate.equalsIgnoreCase("-1")
                    && amount != null && amount.trim().length() > 0) {
                Double vatRate = NumberHandlerDao.safeMoneyStringToDouble(strVatRate, null);
                if (vatRate != null && vatRate != -1) {
                    // calculate VAT Amount
                    // example amount = 16.53 vatRate = 7
                    // formula
                    /*      16.53
                     * ------------ = 16.53 / 1.07 = 15.4486..
                     *  1.0 + 7/100
                     * Result is then
                     * 16.53 - 15.4486 = 1.0814 = 1.08
                     */
                    // Calculate the new VAT, based on the parts of the mileage amount that are VATable
                    Double dblAmount = NumberHandlerDao.safeMoneyStringToDouble(amount.trim(), null);
                    Double vatAmount = mileage.getVatOnMileageVatableAmount(dblAmount, this.getSelectedCategoryId(), this.getEditTextMileageUnits().getText().toString());
                    if (vatAmount != null) {
                        dblVatAmount = vatAmount - (vatAmount / (1.0 + vatRate / 100.0));
                        return NumberHandlerDao.roundToTwoDigits(dblVatAmount);
                    }
                }
            }
        }
        return "0.00";
    }

    /**
     * The id comes from the selected position in MasterDataSecondaryCache, so it relies on the
     * adapter order matching the cache order. Returns null when there is no selection or the
     * lookup throws.
     */
    public String getVatRateId() {
        spinnerVatRate = this
                .findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
        if (spinnerVatRate != null) {

            try {
                if (spinnerVatRate.getSelectedItemPosition() >= 0)
                    return MasterDataSecondaryCache.getVatRateNameId(spinnerVatRate
                            .getSelectedItemPosition());

            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit get vat rate ID error");
            }
        }
        return null;
    }

    /**
     * Finds the rate whose name equals the localized no_vat string for the country. Returns 0 when
     * there is no match or the lookup throws.
     */
    public Long getNoVatRateId(String country_id) {

        try {
            Application app = SubApp.getApp();
            String strNoVat = app.getString(R.string.no_vat);
            List<VatRate> vatRates = MasterDataSecondaryCache.getVatRates(country_id);
            for (VatRate vatRate : vatRates) {
                if (vatRate.getName().equals(strNoVat)) {
                    return vatRate.getId();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get NOT VAT rate ID error");
        }

        return Long.valueOf(0);
    }

    /**
     * Returns null when there is no id or when VatRateDaoEi provides no rate column.
     */
    private String getVatRate(String vatRateId) {
        if (vatRateId != null) {
            VatRateDaoEi ven = new VatRateDaoEi();
            if (ven.getRate() != null) {
                VatRateDao venDao = new VatRateDao();
                return venDao.getStrVatRateHeader(vatRateId, ven.getRate());
            }
        }
        return null;
    }

}
