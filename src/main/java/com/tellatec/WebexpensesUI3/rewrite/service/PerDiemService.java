package com.tellatec.WebexpensesUI3.rewrite.service;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncFxRate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfPerdiemV3Calculate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncPerDiemRate;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemRateWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.PerDiemUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * PerDiemService encapsulates the logic to handle the majority of logic regarding the
 * processing of per diem logic:
 *  Per diem category
 *  Per diem version
 *  Calculating and updating the UI with the per diem amount
 *  Filtering the rates based on the expense date and the country visited
 */

public class PerDiemService {

    private ExpClaimItemsAddEditActivity activity;
    private Integer perDiemVersion;
    private boolean enabled;
    private Date expenseDate;
    private long countryVisitedId;
    private List<PerDiemRateWsm> perDiemRates;
    private List<PerDiemRateWsm> perDiemRatesFiltered;
    private PerDiemRateWsm selectedPerDiemRate;
    private boolean countryUpdated, isPerDiemCategory = false;
    private PerDiemFormWsm v3CalcSubmittedValues, v3CalculatedValues;
    /**
     * Holds a single pattern and locale, so the request built in getV3CalculationForm and the
     * comparison in validateV3Calculated format the expense date the same way.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    public PerDiemService(ExpClaimItemsAddEditActivity activity) {
        this.activity = activity;
        // Read once from the company master data; adjustVersionForApprover may later replace it
        // with the item's own version.
        perDiemVersion = MasterData.getCompany().getPerdiemRateVersion();
        enabled = true;//not currently disabled
        expenseDate = null;
        // -1 means no country is chosen; the rate filter treats any negative id as "no country".
        countryVisitedId = -1;
        perDiemRates = null;
        perDiemRatesFiltered = null;
        countryUpdated = false;
    }

    /**
     * Calculate button for Per diem V3 calculate click event
     */
    public View.OnClickListener perDiemV3CalculateClickListner = view -> {
        if (isPerDiemEnabled() && isPerDiemV3() && isPerDiemCategory()) {
            if (activity.getPerDiemV3StartDateTime().isEmpty() || activity.getPerDiemV3EndDateTime().isEmpty()) {
                activity.displayAlertDialog("Please enter appropriate time range");
                return;
            }
            if (activity.getPerDiemV3Breakfast().getText().toString().isEmpty()) {
                activity.displayAlertDialog("Breakfast Units should be a number greater than or equal to 0.");
                return;
            }
            if (activity.getPerDiemV3Lunch().getText().toString().isEmpty()) {
                activity.displayAlertDialog("Lunch Units should be a number greater than or equal to 0.");
                return;
            }
            if (activity.getPerDiemV3Dinner().getText().toString().isEmpty()) {
                activity.displayAlertDialog("Dinner Units should be a number greater than or equal to 0.");
                return;
            }

            // Kept so onCalculateV3Result can update it with the server's values and then make it
            // the reference for validateV3Calculated.
            v3CalcSubmittedValues = getV3CalculationForm();
            new LoadAsyncOfPerdiemV3Calculate(activity).execute(v3CalcSubmittedValues);
        }
    };

    public boolean isPerDiemEnabled() {
        return enabled;
    }

    public boolean isPerDiemV1() {
        return isPerDiemVersion(1);
    }

    public boolean isPerDiemV2() {
        return isPerDiemVersion(2);
    }

    public boolean isPerDiemV3() {
        return isPerDiemVersion(3);
    }

    private boolean isPerDiemVersion(int versionNumber) {
        // A null version matches no version, so all of isPerDiemV1/V2/V3 are false.
        return perDiemVersion != null && perDiemVersion.equals(versionNumber);
    }

    public boolean isPerDiemCategory() {
        return isPerDiemCategory;
    }

    /**
     * setPerDiemRates; sets the per diem rates and applies the rate filter to them
     *
     * @param rates the per diem rates
     */
    public void setPerDiemRates(List<PerDiemRateWsm> rates) {
        this.perDiemRates = rates;
        applyPerDiemRateFilter();
    }

    public List<PerDiemRateWsm> getPerDiemRatesFiltered() {
        return perDiemRatesFiltered;
    }

    public PerDiemRateWsm getSelectedPerDiemRate(){
        return selectedPerDiemRate;
    }

    public void setSelectedPerDiemRate(PerDiemRateWsm newSelectedPerDiemRate){
        selectedPerDiemRate = newSelectedPerDiemRate;
    }

    /**
     * Handle category change: set the UI layout based on if the selected category is applicable for
     * per diem or not.
     * Per diem V1: consists of unit and amounts.
     *
     * @param category the selected category
     * @param rates_fetch_completed false shows an error dialog instead of the per diem layout
     */
    public void handleCategoryChange(Category category, boolean rates_fetch_completed) {

        if (category != null && category.getPerdiem()) {

            // Returns before isPerDiemCategory is set, so the flag and the layout keep their
            // previous state.
            if (!rates_fetch_completed) {
                AlertDialog.Builder builder;
                builder = AlertDialogUtil.build(activity);
                CustomLabelService customLabelService = new CustomLabelService();
                String text = SubApp.getApp().getString(R.string.error_fetch_perdiemrates_no_internet);
                text = customLabelService.applyStringLabel("perdiemrate.title", text);
                text = customLabelService.applyStringLabel("perdiemrate.rate", text);

                builder.setMessage(text).setPositiveButton("OK", null);
                builder.show();
                return;
            }

            // The V1 and V2 branches start the rate fetch and reset the V3 meal fields to empty.
            if (isPerDiemV1()) {
                activity.getPerdiemV3Layout().setVisibility(View.GONE);
                activity.getEditTextFxRate().setVisibility(View.VISIBLE);
                activity.getLinearLayoutPerDiemV1().setVisibility(View.VISIBLE);
                activity.getLinearLayoutPerDiemV2().setVisibility(View.GONE);
                activity.getSpinnerPerDiemRate().setVisibility(View.VISIBLE);
                fetchPerDiemRates(activity.getInstanceState().getSelectedClaimPk(), activity);
                activity.getPerDiemUnitsEditText().setVisibility(View.VISIBLE);
                updatePerDiemAmount(ConversionUtil.safeStringToDouble(activity.getPerDiemUnitsEditText().getText()),activity.isInitialState());
                activity.getPerDiemV3Breakfast().setText("");
                activity.getPerDiemV3Lunch().setText("");
                activity.getPerDiemV3Dinner().setText("");
            } else if (isPerDiemV2()) {
                activity.getLinearLayoutVatrateView().setVisibility(View.VISIBLE);
                activity.getPerdiemV3Layout().setVisibility(View.GONE);
                activity.getEditTextFxRate().setVisibility(View.VISIBLE);
                activity.getLinearLayoutPerDiemV1().setVisibility(View.VISIBLE);
                activity.getLinearLayoutPerDiemV2().setVisibility(View.VISIBLE);
                activity.getSpinnerPerDiemRate().setVisibility(View.VISIBLE);
                fetchPerDiemRates(activity.getInstanceState().getSelectedClaimPk(), activity);
                activity.getPerDiemUnitsEditText().setVisibility(View.VISIBLE);
                updatePerDiemAmount(ConversionUtil.safeStringToDouble(activity.getPerDiemUnitsEditText().getText()),activity.isInitialState());
                activity.getPerdiemV3Layout().setVisibility(View.GONE);
                // Uses the category's default country unless setDetails already selected the
                // item's saved country.
                if (category.getCountry() != null) {
                    applyDefaultCountry(category.getCountry().getId());
                }
                activity.getPerDiemV3Breakfast().setText("");
                activity.getPerDiemV3Lunch().setText("");
                activity.getPerDiemV3Dinner().setText("");
                // Cleared so the next category change applies that category's default country
                // again.
                countryUpdated = false;
            } else if (isPerDiemV3()) {
                activity.getPerdiemV3Layout().setVisibility(View.VISIBLE);
                activity.getLinearLayoutPerDiemV1().setVisibility(View.VISIBLE);
                activity.getLinearLayoutPerDiemV2().setVisibility(View.VISIBLE);
                activity.getPerDiemUnitsEditText().setVisibility(View.GONE);
                activity.getSpinnerPerDiemRate().setVisibility(View.GONE);
                // isPerDiemCategory still holds the previous state here, because it is only set
                // after these branches. Meal counts default to "0" only when coming from a non per
                // diem category; switching between per diem categories keeps the entered values.
                if(!isPerDiemCategory){

                    if(activity.getPerDiemV3Breakfast().getText().toString().trim().isEmpty()){
                        activity.getPerDiemV3Breakfast().setText("0");
                    }
                    if(activity.getPerDiemV3Lunch().getText().toString().trim().isEmpty()){
                        activity.getPerDiemV3Lunch().setText("0");
                    }
                    if(activity.getPerDiemV3Dinner().getText().toString().trim().isEmpty()){
                        activity.getPerDiemV3Dinner().setText("0");
                    }

                    // Skipped while loading, so the country restored from a saved item is not
                    // replaced by the category default.
                    if(!activity.isLoading() && category.getCountry() != null && category.getCountry().getId() != null) {
                        applyDefaultCountry(category.getCountry().getId());
                    }

                }
            }
            activity.getSpinnerCountry().setVisibility(View.GONE);
            activity.getSpinnerCurrency().setVisibility(View.GONE);
            isPerDiemCategory = true;
        } else {
            isPerDiemCategory = false;
            activity.getLinearLayoutPerDiemV1().setVisibility(View.GONE);
            activity.getLinearLayoutPerDiemV2().setVisibility(View.GONE);
            activity.getPerdiemV3Layout().setVisibility(View.GONE);
            activity.getPerDiemV3Breakfast().setText("");
            activity.getPerDiemV3Lunch().setText("");
            activity.getPerDiemV3Dinner().setText("");
        }


    }

    /**
     * Per diem calculation based on the number of units and the rate selected by the user
     * This method also checks to ensure per diem is enabled
     *
     * @param perDiemUnits number of units
     * @param isInitialLoad whether a zero amount is still pushed to the activity
     */
    public void updatePerDiemAmount(Double perDiemUnits,boolean isInitialLoad) {

        // V3 amounts come from the server calculation, not from units times rate.
        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return;
        }

        if (activity == null) {
            throw new IllegalStateException("Per diem service is missing an activity");
        }

        // With no rate, no units, or a zero value, "0.00" is pushed only on the initial load;
        // otherwise the amount field keeps its current text.
        if (selectedPerDiemRate == null
                || perDiemUnits == null
                || selectedPerDiemRate.getRate() == null
                || selectedPerDiemRate.getRate().equals(0.0d)
                || perDiemUnits.equals(0.0d)) {
            //nothing to calculate, simply update the per diem amount with 0.00
            if(isInitialLoad){
                activity.onUpdatePerDiemAmount("0.00");
            }
            return;
        }

        //Per diem calculation
        String amount = calculatePerDiemAmount(perDiemUnits, selectedPerDiemRate.getRate());
        activity.onUpdatePerDiemAmount(amount);
    }

    /**
     * For example, 2.5 units at a rate of 40.0 give 100.0, which is then formatted to two decimal
     * places.
     */
    private String calculatePerDiemAmount(Double perDiemUnits, Double selectedRate) {
        //per diem amount is unit * rate
        Double amount = perDiemUnits * selectedRate;
        return NumberHandlerDao.formatNumberToTwoDecimalPlaces(amount);
    }

    private void fetchPerDiemRates(String itemPk, IPerDiemActivity activity) {

        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return;
        }

        //get claim from db based on item id
        ClaimDbm claim = new ClaimDbDao().getAClaim(itemPk);

        // The claim must already be in the local database; its server id must parse as a long.
        if (claim == null) {
            throw new IllegalArgumentException("Claim id not available for fetching per diem rates");
        }

        final LoadAsyncPerDiemRate fetchPerDiemRateTask = new LoadAsyncPerDiemRate(activity);
        fetchPerDiemRateTask.execute(Long.parseLong(claim.getClaimId()));

    }

    public boolean isPerDiemCategory(String categoryId, boolean includeNone) {
        return CategoryUtil.isPerDiemCategory(categoryId, includeNone);
    }

    public void setDetails(ClaimItemDbm itemDbm) {
        //if selected category is not a per diem category exit here
        if (!isPerDiemCategory(itemDbm.getCategoryId(), true)) {
            return;
        }

        //If it is per diem v1 or v2, set the per diem units
        if (isPerDiemV1() || isPerDiemV2()) {
            // Items without stored units show "0.0".
            activity.getPerDiemUnitsEditText().setText(itemDbm.getPerDiemUnits() != null ? itemDbm.getPerDiemUnits() : "0.0");
        }

        //If per diem v2 or v3 get the country and update the spinner and if it's v3 then fill the form with per diem v3 specific data if that data is available in the claim item/entry.
        if (isPerDiemV2() || isPerDiemV3()) {
            // True only when the saved country was found and selected; this stops
            // applyDefaultCountry from overriding it.
            countryUpdated = updateCountry(itemDbm.getCountryId());
        }

        if (isPerDiemV3()) {
            if(itemDbm.getCountryId() != null && !itemDbm.getCountryId().isEmpty()) {
                // Restored so the country check in validateV3Calculated matches the saved item.
                countryVisitedId = Long.parseLong(itemDbm.getCountryId());
            }
            if(itemDbm.getPerDiemStartTime() != null && !itemDbm.getPerDiemStartTime().isEmpty()) {
                activity.getPerDiemV3StartDateTime().setDate(PerDiemUtil.stringToDateFromSaved(itemDbm.getPerDiemStartTime()));
            }
            if(itemDbm.getPerDiemEndTime() != null && !itemDbm.getPerDiemEndTime().isEmpty()) {
                activity.getPerDiemV3EndDateTime().setDate(PerDiemUtil.stringToDateFromSaved(itemDbm.getPerDiemEndTime()));
            }
            if (itemDbm.getPerDiemBreakfast() != null) {
                activity.getPerDiemV3Breakfast().setText(String.format("%s", itemDbm.getPerDiemBreakfast()));
            }
            if (itemDbm.getPerDiemLunch() != null) {
                activity.getPerDiemV3Lunch().setText(String.format("%s", itemDbm.getPerDiemLunch()));
            }
            if (itemDbm.getPerDiemDinner() != null) {
                activity.getPerDiemV3Dinner().setText(String.format("%s", itemDbm.getPerDiemDinner()));
            }
            // Builds the reference values from the loaded form, so a saved item counts as already
            // calculated until the user edits a field.
            v3CalculatedValues = getV3CalculationForm();
            if(itemDbm.getCurrencyId() != null) {
                v3CalculatedValues.setCurrencyId(Long.parseLong(itemDbm.getCurrencyId()));
            }
        }

    }

    private void applyDefaultCountry(Long defaultCountryId) {
        if(countryUpdated) return;
        // A null id becomes the string "null", which finds no country, so nothing is selected.
        updateCountry(String.valueOf(defaultCountryId));
    }

    private boolean updateCountry(String savedCountry) {

        //update the country spinner to the country saved for the selected per diem category.
        FormListRowSpinner spinnerCountry = activity.getPerDiemCountryVisitedSpinner();

        // The country spinner's adapter must be an ArrayAdapter of country names.
        ArrayAdapter<String> spinnerAdapterCountry = (android.widget.ArrayAdapter<String>) spinnerCountry.getAdapter();
        if (savedCountry != null
                && MasterData.getCountriesIdName() != null
                && spinnerAdapterCountry != null
                && MasterData.getCountriesIdName().get(savedCountry) != null) {
            // Maps the saved id to its name through MasterData, then selects the position of that
            // name.
            spinnerCountry.setSelection(spinnerAdapterCountry.getPosition(MasterData.getCountriesIdName().get(savedCountry)));
            return true;
        }

        return false;
    }

    /**
     * If the user is an approver; does a per diem version check to see if the updated category has changed
     * version.
     *
     * @param userIsApprover whether the user is an approver
     * @param categoryId the category of the item
     * @param itemDbm the claim item
     */
    public void adjustVersionForApprover(boolean userIsApprover, String categoryId, ClaimItemDbm itemDbm) {

        if (!userIsApprover || categoryId == null || itemDbm == null) {
            return;
        }

        if (isPerDiemCategory(categoryId, true)) {
            if (itemDbm != null && itemDbm.getPerDiemVersion() != null) {
                //Apply the version as per this item's per diem version
                perDiemVersion = itemDbm.getPerDiemVersion();
            }
            //The presence of a start time is an indicator that the item was created using per diem version 3
            //stay with version 3 to ensure the entire start/end time of the item shows up.
            if(itemDbm.getPerDiemStartTime() != null && !itemDbm.getPerDiemStartTime().isEmpty()) {
                // A start time forces version 3, even over the version stored on the item.
                perDiemVersion = 3;
            }
        }
    }

    /**
     * applyPerDiemRateFilter; filters the per diem rates by the selected expense date and, for
     * version 2, by the country visited. If nothing matches, the distinct rates are used with
     * their values set to zero.
     */
    private void applyPerDiemRateFilter() {

        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return;
        }

        if(perDiemRates == null){
         return;
        }

        List<PerDiemRateWsm> filtered = new ArrayList<>();

        // Only versions 1 and 2 are filtered; any other version leaves perDiemRatesFiltered
        // unchanged.
        switch (perDiemVersion) {
            case 1:
                // The date is read from the activity here, not taken from the value stored by
                // expenseDateChanged.
                this.expenseDate = activity.getExpenseDate();
                if (expenseDate == null) {
                    // Without an expense date every rate is offered.
                    perDiemRatesFiltered = new ArrayList<>(perDiemRates);
                    break;
                }
                for (PerDiemRateWsm rate : perDiemRates) {
                    if (isDateInRange(expenseDate, rate.getValidFrom(), rate.getValidUntil())) {
                        filtered.add(rate);
                    }
                }
                perDiemRatesFiltered = filtered;
                if (perDiemRatesFiltered.size() == 0){
                    // When no rate is valid on the date, each code is still offered once with a
                    // zero value, and the amount is reset to zero.
                    perDiemRatesFiltered = getDistinctRatesWithValueAsZero();
                    updatePerDiemAmount(0.0, activity.isInitialState());
                }
                break;
            case 2:
                expenseDate = activity.getExpenseDate();
                countryVisitedId = activity.getCountryVisitedId();

                // Four cases: neither date nor country gives all rates; only a date filters by
                // date; only a country filters by country; both filter by both.
                if(expenseDate == null && countryVisitedId < 0){
                    perDiemRatesFiltered = new ArrayList<>(perDiemRates);
                    break;
                }

                for (PerDiemRateWsm rate : perDiemRates) {
                    if(expenseDate != null && countryVisitedId < 0) {
                        if (isDateInRange(expenseDate, rate.getValidFrom(), rate.getValidUntil())) {
                            filtered.add(rate);
                        }

                        continue;
                    }

                    if(expenseDate == null && countryVisitedId >= 0){
                        if(countryVisitedId == rate.getCountry()){
                            filtered.add(rate);
                        }

                        continue;
                    }

                    if (isDateInRange(expenseDate, rate.getValidFrom(), rate.getValidUntil()) && countryVisitedId == rate.getCountry()) {
                        filtered.add(rate);
                    }
                }
                perDiemRatesFiltered = filtered;
                if (perDiemRatesFiltered.size() == 0){
                    // Example: codes A, A and B where only the two A rates belong to the chosen
                    // country give a single A with value 0.0.
                    perDiemRatesFiltered = countryVisitedId < 0 ? getDistinctRatesWithValueAsZero() : getDistinctRatesForCountryWithValueAsZero(countryVisitedId);
                    updatePerDiemAmount(0.0, activity.isInitialState());
                }
                break;
        }



    }

    private List<PerDiemRateWsm> getDistinctRatesWithValueAsZero()
    {
        List<PerDiemRateWsm> distinctPerDiemRate = new ArrayList<>();
        Set<String> uniqueRates = new HashSet<String>();
        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return distinctPerDiemRate;
        }
        for(PerDiemRateWsm rate : perDiemRates){
            // skip if the Set already contains the perDiemCode
            if(!uniqueRates.contains(rate.getCode())){
                // setRate acts on this new object, not on the entry held in perDiemRates.
                PerDiemRateWsm newRate = new PerDiemRateWsm(rate);
                newRate.setRate(0.0);
                distinctPerDiemRate.add(newRate);
                uniqueRates.add(rate.getCode());
            }
        }
        return distinctPerDiemRate;
    }

    private List<PerDiemRateWsm> getDistinctRatesForCountryWithValueAsZero(long filteredCountryId)
    {
        List<PerDiemRateWsm> distinctPerDiemRate = new ArrayList<>();
        Set<String> uniqueRates = new HashSet<String>();
        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return distinctPerDiemRate;
        }
        for(PerDiemRateWsm rate : perDiemRates){
            if(rate.getCountry() != filteredCountryId){
                continue;
            }
            // skip if the Set already contains the perDiemCode
            if(!uniqueRates.contains(rate.getCode())){
                PerDiemRateWsm newRate = new PerDiemRateWsm(rate);
                newRate.setRate(0.0);
                distinctPerDiemRate.add(newRate);
                uniqueRates.add(rate.getCode());
            }
        }
        return distinctPerDiemRate;
    }

    /**
     * setSpinner is used to set the overall selection in the spinner for when we're loading up
     * the edit activity for an existing claim and need the previously selected rate to be the same
     * as on load.
     *
     * @param rateCode code of the rate to select
     * @param rateValue value of the rate to select
     */
    public void setSpinner(String rateCode, Double rateValue) {
        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return;
        }

        FormListRowSpinner mSpinner = activity.getPerDiemRateSpinner();
        SpinnerAdapter mSpinnerAdapter = mSpinner.getAdapter();
        // Code and value must both match, so a zero-valued fallback entry is picked only when the
        // saved value is 0.0. Adapter items must be PerDiemRateWsm.
        for (int i = 0; i < mSpinnerAdapter.getCount(); i++) {
            PerDiemRateWsm curItem = (PerDiemRateWsm) mSpinnerAdapter.getItem(i);
            if (curItem.getCode().equals(rateCode) && curItem.getRate().equals(rateValue)) {
                mSpinner.setSelection(i);
                selectedPerDiemRate = curItem;
                break;
            }
        }
    }

    /**
     * expenseDateChanged should be called when the expense date is selected by the user
     *
     * @param expenseDate the new expense date
     */
    public void expenseDateChanged(Date expenseDate) {
        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return;
        }

        //if expense date == null OR expense date != the new date
        if (this.expenseDate == null || (expenseDate != null && expenseDate.getTime() != this.expenseDate.getTime())) {
            this.expenseDate = expenseDate;
            applyPerDiemRateFilter();
            // The adapter is refreshed after filtering so the spinner shows the new list.
            activity.perDiemSpinnerAdapterRefresh();
        }
    }

    public void rateSelectionChanged(long pos) {
        if (!isPerDiemEnabled() || isPerDiemV3()) {
            return;
        }
        //The perDiemRatesFiltered is the filtered list from the perDiemRates
        if (perDiemRatesFiltered != null && pos >= 0 && pos < perDiemRatesFiltered.size()) {
            // reloads the fx rate for the currency of the selected rate
            setSelectedPerDiemRate(perDiemRatesFiltered.get((int) pos));
            activity.reloadFxRate(getSelectedRateCurrencyId());
        } else {
            activity.clearFxRate();
        }

        updatePerDiemAmount(ConversionUtil.safeStringToDouble(activity.getPerDiemUnitsEditText().getText()),activity.isInitialState());
    }

    public void countryVisitedSelectionChanged(long pos) {
        //Keep the previous CountryVisited value and store the new one

        long countryV = countryVisitedId;
        // Stored before the checks, so even an ignored selection updates the field. pos is used as
        // the country id and compared to each rate's country.
        countryVisitedId = pos;
        // Returns for a non-negative value that equals the previous one, or when per diem is
        // disabled; a negative value always continues.
        if (pos >= 0 && (pos < 0 || countryV == pos || !isPerDiemEnabled())) {
            activity.setBoolFromCategorySet(false);
            return;
        }

        if (!isPerDiemV3()) {
            applyPerDiemRateFilter();
            activity.perDiemSpinnerAdapterRefresh();
            //set perDiemRatesFiltered and selectedRate values
            if (getPerDiemRatesFiltered() != null && getPerDiemRatesFiltered().size() > 0) {
                // The first filtered rate becomes the selection; the FX rate is not reloaded here.
                this.setSelectedPerDiemRate(getPerDiemRatesFiltered().get(0));
            } else {
                activity.clearFxRate();
            }
        }

        // The flag is always reset, so the VAT spinner is reloaded only when the change did not
        // come from a category change.
        if (!activity.isBoolFromCategorySet()) {
            // update the Vat category spinner
            activity.loadSpinnerVatRate(Long.toString(pos));
            activity.setBoolFromCategorySet(false);
        } else {
            activity.setBoolFromCategorySet(false);
        }
    }

    public String getSelectedRateCurrencyId() {
        if (selectedPerDiemRate == null) {
            // Falls back to the base currency id, or "" when none is known.
            return MasterData.getBaseCurrency() != null && MasterData.getBaseCurrency().getId() != null ? MasterData.getBaseCurrency().getId() : "";
        } else {
            return String.valueOf(selectedPerDiemRate.getCurrency());
        }
    }

    /**
     * Checks to see if the given date is on the start date, on the end date or within the
     * range of the two dates.
     *
     * @param selectedDate the date to check
     * @param fromDate start of the range
     * @param toDate end of the range
     * @return true if the date lies in the range
     */
    private boolean isDateInRange(Date selectedDate, Date fromDate, Date toDate) {
        /** When looking for a rate, from day should be 0:00, to day should be 23:59.
         *  So change times to match day: from 0:00 -> 00:00, to till 24:00 -> 23:59
         */
        long selectedDateLong = changeTime(selectedDate, 0, 0).getTime(); //changing time to 0:00 00:00
        long fromDateLong = changeTime(fromDate, 0, 0).getTime(); //0:00 time
        long toDateLong = changeTime(toDate, 23, 59).getTime(); //23:59 time

        // on the start date, on the end date or in between
        return selectedDateLong == fromDateLong
                || selectedDateLong == toDateLong
                || (selectedDateLong > fromDateLong && selectedDateLong < toDateLong);
    }

    private Date changeTime(Date date, int hour, int minute) {

        // Uses the default time zone, so day boundaries are local.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        return cal.getTime();
    }


    /**
     * Build the v3 calculation request from the form values.
     * @return PerDiemFormWsm
     */
    private PerDiemFormWsm getV3CalculationForm() {
        PerDiemFormWsm data = new PerDiemFormWsm();
        // The expense date must be set before calculating.
        data.setExpenseDate(dateFormatter.format(activity.getExpenseDate()));
        data.setStartTime(PerDiemUtil.dateToStringForApiCalls(activity.getPerDiemV3StartDateTime().getDate()));
        data.setEndTime(PerDiemUtil.dateToStringForApiCalls(activity.getPerDiemV3EndDateTime().getDate()));
        data.setNoOfBreakfast(activity.getPerDiemV3Breakfast().getText());
        data.setNoOfLunch(activity.getPerDiemV3Lunch().getText());
        data.setNoOfDinner(activity.getPerDiemV3Dinner().getText());
        data.setClaimId(activity.getInstanceState().getClaimDbm().getClaimId());
        data.setOwnerId(activity.getInstanceState().getClaimDbm().getOwnerId());
        // Sent as is, so it is -1 when no country was chosen.
        data.setCountryId(countryVisitedId);
        return data;
    }

    /**
     * Update the components when calculation done
     * @param result the calculation result
     */
    public void onCalculateV3Result(PerDiemFormWsm result) {
        if (result == null) {
            return;
        }
        if (!isPerDiemEnabled() || !isPerDiemV3() || !isPerDiemCategory()) {
            return;
        }

        // The result status must be non-null. On error only the first ERROR message is shown, and
        // no field changes.
        if(result.getResult().equalsIgnoreCase("error")){
            if(result.getMessages()!= null && result.getMessages().containsKey("ERROR") && result.getMessages().get("ERROR") != null && result.getMessages().get("ERROR").size() > 0){
                activity.displayAlertDialog(result.getMessages().get("ERROR").get(0));
            }
            return;
        }

        if (result.getCurrencyId() != null){
            // v3CalcSubmittedValues is set by the calculate click, which must run before a result
            // arrives.
            v3CalcSubmittedValues.setCurrencyId(result.getCurrencyId());
            int currencyPosition = activity.getAdapterCurrency().getPosition(MasterData.getCurrenciesNameId().get(result.getCurrencyId().toString()));
            // The FX rate is reloaded only when its field is visible and the currency is known to
            // the adapter.
            if(activity.getEditTextFxRate().getVisibility() == View.VISIBLE && currencyPosition != -1) {
                new LoadAsyncFxRate(currencyPosition, activity.getWindow(), () -> activity, () -> activity.getApplicationContext()).execute();
            }
        }

        String amount = "0.00";
        if(result.getAmount() != null) {
            // Pads to two decimals: "12" becomes "12.00", "12.5" becomes "12.50", and "12."
            // becomes "12.00".
            amount = NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(result.getAmount());
            if (!amount.contains(".")) {
                amount += ".00";
            } else {
                if (amount.length() - amount.lastIndexOf(".") == 1) {
                    amount += "00";
                } else if (amount.length() - amount.lastIndexOf(".") == 2) {
                    amount += "0";
                }
            }
        }
        activity.getEditTextAmount().setText(amount);
        activity.setVatAmount(amount);

        if (result.getNoOfBreakfast() != null) {
            // The server's counts are written to both the fields and the submitted values, so
            // later validation compares against them.
            activity.getPerDiemV3Breakfast().setText(result.getNoOfBreakfast());
            v3CalcSubmittedValues.setNoOfBreakfast(result.getNoOfBreakfast());
        }

        if (result.getNoOfLunch() != null) {
            activity.getPerDiemV3Lunch().setText(result.getNoOfLunch());
            v3CalcSubmittedValues.setNoOfLunch(result.getNoOfLunch());
        }

        if (result.getNoOfDinner() != null) {
            activity.getPerDiemV3Dinner().setText(result.getNoOfDinner());
            v3CalcSubmittedValues.setNoOfDinner(result.getNoOfDinner());
        }

        // Promoted only after every update, so validation sees the final values.
        v3CalculatedValues = v3CalcSubmittedValues;
    }

    /**
     * Check current form data with the calculated data
     * @return boolean
     */
    public boolean validateV3Calculated() {
        // Nothing to check outside a V3 per diem category.
        if (!isPerDiemEnabled() || !isPerDiemV3() || !isPerDiemCategory()) return true;

        if (v3CalculatedValues == null) {
            activity.displayAlertDialog(getV3CalculateMessage());
            return false;
        }

        boolean valid = true;

        // Any null or differing value marks the form as not calculated. Text is compared verbatim
        // apart from case, so "1" and "1.0" differ.
        valid = v3CalculatedValues.getExpenseDate() == null || !v3CalculatedValues.getExpenseDate().equalsIgnoreCase(dateFormatter.format(activity.getExpenseDate())) ? false : valid;
        valid = v3CalculatedValues.getStartTime() == null || !v3CalculatedValues.getStartTime().equalsIgnoreCase(PerDiemUtil.dateToStringForApiCalls(activity.getPerDiemV3StartDateTime().getDate())) ? false : valid;
        valid = v3CalculatedValues.getEndTime() == null || !v3CalculatedValues.getEndTime().equalsIgnoreCase(PerDiemUtil.dateToStringForApiCalls(activity.getPerDiemV3EndDateTime().getDate())) ? false : valid;
        valid = v3CalculatedValues.getNoOfBreakfast() == null || !v3CalculatedValues.getNoOfBreakfast().equalsIgnoreCase(activity.getPerDiemV3Breakfast().getText().toString()) ? false : valid;
        valid = v3CalculatedValues.getNoOfLunch() == null || !v3CalculatedValues.getNoOfLunch().equalsIgnoreCase(activity.getPerDiemV3Lunch().getText().toString()) ? false : valid;
        valid = v3CalculatedValues.getNoOfDinner() == null || !v3CalculatedValues.getNoOfDinner().equalsIgnoreCase(activity.getPerDiemV3Dinner().getText().toString()) ? false : valid;
        valid = v3CalculatedValues.getCountryId() == null || !v3CalculatedValues.getCountryId().equals(countryVisitedId) ? false : valid;

        if (!valid) {
            activity.displayAlertDialog(getV3CalculateMessage());
        }

        return valid;
    }




    /**
     * Get the message for the calculation required
     * @return String
     */
    private String getV3CalculateMessage() {
        CustomLabelService customLabelService = new CustomLabelService();
        return customLabelService.applyStringLabel("perdiemrate.title", SubApp.getApp().getString(R.string.perDiem_v3_calculate_required_message));
    }

    /**
     * Get currency ID
     */
    public String getV3CurrencyId() {
        // Null until a calculation succeeds or a loaded item carried a currency.
        if(v3CalculatedValues != null && v3CalculatedValues.getCurrencyId() != null) {
            return v3CalculatedValues.getCurrencyId().toString();
        }
        return null;
    }
}
