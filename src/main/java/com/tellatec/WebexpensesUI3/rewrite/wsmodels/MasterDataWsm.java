/*
 * Snapshot of master data in which every field has only a getter. Nothing in the class can change
 * a field once the instance is filled, and the values are read out one getter at a time.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimStatus;
import com.tellatec.WebexpensesUI3.rewrite.models.Client;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.CostCenter;
import com.tellatec.WebexpensesUI3.rewrite.models.Country;
import com.tellatec.WebexpensesUI3.rewrite.models.Currency;
import com.tellatec.WebexpensesUI3.rewrite.models.Label;
import com.tellatec.WebexpensesUI3.rewrite.models.ResourceKey;
import com.tellatec.WebexpensesUI3.rewrite.models.User;
import com.tellatec.WebexpensesUI3.rewrite.models.VatRate;
import com.tellatec.WebexpensesUI3.rewrite.models.VehicleSizeAndFuel;
import com.tellatec.WebexpensesUI3.rewrite.models.Vendor;

import java.util.List;

/**
 * Master data as the web service sends it. MasterDataCache copies it into the static MasterData.
 */
public class MasterDataWsm {
    /**
     * user and company are single objects rather than lists, and are null when the data held none.
     */
    private User user;
    private Company company;
    private List<Label> labels;
    private List<ResourceKey> resourceKeys;
    /**
     * categories and allCategories are two separate lists of the same type. Neither is derived
     * from or checked against the other here.
     */
    private List<Category> categories;
    private List<Category> allCategories;
    private List<Vendor> vendors;
    private List<Client> clients;
    private List<Currency> currencies;
    private List<CostCenter> costCenters;
    private List<Country> countries;
    private List<VatRate> vatRates;
    private List<VehicleSizeAndFuel> vehicleSizeAndFuels;
    /**
     * Boxed Boolean, so a missing value reads as null, and unboxing it without a null check
     * throws.
     */
    private Boolean visionAnalysisEnabled;
    private String bingUserAgentForAndroid;
    private List<ClaimStatus> allClaimStatus;

    /**
     * Every getter returns the field as held, with no copy and no default. A missing list stays
     * null rather than empty, so callers must check for null before looping, and a change made to
     * a returned list also changes this snapshot.
     */
    public User getUser() {
        return user;
    }

    public Company getCompany() {
        return company;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public List<ResourceKey> getResourceKeys() {
        return resourceKeys;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Category> getAllCategories() {
        return allCategories;
    }

    public List<Vendor> getVendors() {
        return vendors;
    }

    public List<Client> getClients() {
        return clients;
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    public List<CostCenter> getCostCenters() {
        return costCenters;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public List<VatRate> getVatRates() {
        return vatRates;
    }

    public List<VehicleSizeAndFuel> getVehicleSizeAndFuels() {
        return vehicleSizeAndFuels;
    }

    public Boolean getVisionAnalysisEnabled() {
        return visionAnalysisEnabled;
    }

    public String getBingUserAgentForAndroid() {
        return bingUserAgentForAndroid;
    }

    public List<ClaimStatus> getAllClaimStatus() {
        return allClaimStatus;
    }
}
