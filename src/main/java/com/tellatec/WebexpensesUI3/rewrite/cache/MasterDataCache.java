/*
 * Copies a web-service master data object into the static fields of MasterData. The constructor
 * skips a null input and otherwise runs cacheMasterData, which sets each present field, replaces
 * some missing ones with defaults and stores lists only after dropping null entries. Countries
 * without a name are also dropped, and VAT rates of -1.0 are renamed. Once every field is set, the
 * parsed flag is raised and the secondary cache is built, so that cache reads the updated data.
 */
package com.tellatec.WebexpensesUI3.rewrite.cache;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimStatus;
import com.tellatec.WebexpensesUI3.rewrite.models.Country;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.VatRate;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MasterDataWsm;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the master data received from the web service into {@link MasterData}.
 */
public class MasterDataCache {
    /**
     * Any Exception thrown while caching is caught and logged here, including the one rethrown
     * from the secondary cache, so construction does not fail on bad data.
     */
    public MasterDataCache(MasterDataWsm masterdataWsm) {
        /** Only caching masterdata, if the masterdata object is not null. */
        if (masterdataWsm != null)
            try {
                cacheMasterData(masterdataWsm);
            } catch (Exception e) {
                ErrorLogger.log(e, "Master data cache initialisation error");
            }
    }

    /**
     * Setters run in sequence, so an exception partway leaves the earlier fields updated and skips
     * the parsed flag and the secondary cache.
     */
    private void cacheMasterData(MasterDataWsm masterdataWsm) {
        if (masterdataWsm.getUser() != null)
            MasterData.setUser(masterdataWsm.getUser());
        if (masterdataWsm.getCompany() != null)
            MasterData.setCompany(masterdataWsm.getCompany());
        if (masterdataWsm.getLabels() != null)
            MasterData.setLabel(masterdataWsm.getLabels());
        if (masterdataWsm.getResourceKeys() != null)
            MasterData.setResourceKeys(masterdataWsm.getResourceKeys());
        if (masterdataWsm.getCategories() != null)
            MasterData.setCategories(masterdataWsm.getCategories());
        if (masterdataWsm.getAllCategories() != null) {
            MasterData.setAllCategories(masterdataWsm.getAllCategories());
            /** Refresh the category id lookup after replacing all categories. */
            MasterData.resetCategoryIdMap();
        }
        // Each filter call builds a new list, so a list may be filtered up to three times. The
        // filtered list is stored only if it holds at least one element. For example, categories
        // [null, null] filter to an empty list, and the previous filtered value is kept.
        if (masterdataWsm.getCategories() != null && CategoriesFilteration(masterdataWsm.getCategories()) != null && CategoriesFilteration(masterdataWsm.getCategories()).size() > 0)
            MasterData.setCategoriesFiltered(CategoriesFilteration(masterdataWsm.getCategories()));
        if (masterdataWsm.getAllCategories() != null && CategoriesFilteration(masterdataWsm.getAllCategories()) != null && CategoriesFilteration(masterdataWsm.getAllCategories()).size() > 0)
            MasterData.setAllCategoriesFiltered(CategoriesFilteration(masterdataWsm.getAllCategories()));
        // Missing vendors and clients become empty lists. Currencies, cost centres and most other
        // missing fields instead keep their previous values.
        if (masterdataWsm.getVendors() != null)
            MasterData.setVendors(masterdataWsm.getVendors());
        else
            MasterData.setVendors(new ArrayList<>());
        if (masterdataWsm.getClients() != null)
            MasterData.setClients(masterdataWsm.getClients());
        else
            MasterData.setClients(new ArrayList<>());
        if (masterdataWsm.getCurrencies() != null)
            MasterData.setCurrencies(masterdataWsm.getCurrencies());
        if (masterdataWsm.getCostCenters() != null)
            MasterData.setCostCenters(masterdataWsm.getCostCenters());
        if (masterdataWsm.getCompany() != null && masterdataWsm.getCompany().getCurrencyByBaseCurrency() != null)
            MasterData.setBaseCurrency(masterdataWsm.getCompany().getCurrencyByBaseCurrency());
        if (masterdataWsm.getCompany() != null && masterdataWsm.getCompany().getCurrencyByDefaultCurrency() != null)
            MasterData.setDefaultCurrency(masterdataWsm.getCompany().getCurrencyByDefaultCurrency());
        if (masterdataWsm.getCountries() != null && countriesFilteration(masterdataWsm.getCountries()) != null && countriesFilteration(masterdataWsm.getCountries()).size() > 0)
            MasterData.setCountries(countriesFilteration(masterdataWsm.getCountries()));
        // Filtering renames the rate objects themselves, so repeated calls give the same names.
        if (masterdataWsm.getVatRates() != null && vatRateFilteration(masterdataWsm.getVatRates()) != null && vatRateFilteration(masterdataWsm.getVatRates()).size() > 0)
            MasterData.setVatRates(vatRateFilteration(masterdataWsm.getVatRates()));
        if (masterdataWsm.getVehicleSizeAndFuels() != null)
            MasterData.setVehicleSizeAndFuels(masterdataWsm.getVehicleSizeAndFuels());
        else
            MasterData.setVehicleSizeAndFuels(new ArrayList<>());
        // A missing flag defaults to enabled.
        if (masterdataWsm.getVisionAnalysisEnabled() != null)
            MasterData.setVisionAnalysisEnabled(masterdataWsm.getVisionAnalysisEnabled());
        else
            MasterData.setVisionAnalysisEnabled(true);
        if (masterdataWsm.getBingUserAgentForAndroid() != null)
            MasterData.setBingUserAgentForAndroid(masterdataWsm.getBingUserAgentForAndroid());
        else
            MasterData.setBingUserAgentForAndroid("");
        /** Map every non-null claim status key to its label. */
        if (masterdataWsm.getAllClaimStatus() != null) {
            List<ClaimStatus> allClaimStatus = masterdataWsm.getAllClaimStatus();
            // put adds or replaces entries by status key and removes none, so keys from an earlier
            // load stay in the map.
            for (int i = 0; i < allClaimStatus.size(); i++)
                if (allClaimStatus.get(i) != null)
                    MasterData.allClaimStatus.put(allClaimStatus.get(i).getStatusKey(), allClaimStatus.get(i).getStatusLabel());
        }
        MasterData.setMasterDataParsed(true);
        makeMasterDataSecondaryCacheCall();
    }

    /**
     * Builds the secondary master data cache
     */
    private void makeMasterDataSecondaryCacheCall() {
        try {
            new MasterDataSecondaryCache();
        } catch (Exception e) {
            ErrorLogger.log(e, "Master data cache secondary cache error");
            // Rethrowing sends the failure on to the constructor's catch, where it is logged a
            // second time.
            throw e;
        }
    }

    /**
     * To pick the categories ,whose object should not be null
     */
    private List<Category> CategoriesFilteration(List<Category> category) {
        List<Category> categories;
        // Null or empty input gives null rather than an empty list, which is why callers check
        // both null and size.
        if (category != null && category.size() > 0) {
            categories = new ArrayList<>();
            for (com.tellatec.WebexpensesUI3.rewrite.models.Category c : category)
                if (c != null) {
                    categories.add(c);
                }
        } else
            categories = null;
        return categories;
    }

    /**
     * To pick the countries ,whose object should not be null and name should not be null
     */
    private List<Country> countriesFilteration(List<Country> country) {
        List<Country> countries;
        if (country != null && country.size() > 0) {
            countries = new ArrayList<>();
            for (Country c : country)
                if (c != null && c.getName() != null) {
                    countries.add(c);
                }
        } else
            countries = null;
        return countries;
    }

    /**
     * To pick the vat rates ,whose object should not be null
     */
    private List<VatRate> vatRateFilteration(List<VatRate> vatRate) {
        // The label is read from the app resources on each call.
        String noVat = SubApp.getApp().getString(R.string.no_vat);
        List<VatRate> vatRates;
        if (vatRate != null && vatRate.size() > 0) {
            vatRates = new ArrayList<>();
            for (VatRate v : vatRate)
                if (v != null) {
                    // A rate of exactly -1.0 has its name replaced in place with the localised
                    // no_vat string. This changes the object from the web-service list, not a
                    // copy.
                    if (v.getRate() == -1.0)
                        v.setName(noVat);
                    vatRates.add(v);
                }
        } else
            vatRates = null;
        return vatRates;
    }
}
