/*
 * Derives lookup structures from the master data lists held in MasterData. Constructing an
 * instance runs every generation step once and writes id-to-name, name-to-id, position and flag
 * maps, plus positional name arrays, back through MasterData setters. Next to each name array it
 * keeps a parallel static id array, so a caller that shows names by position can turn a chosen
 * position back into an id through the matching getXxxNameId or getXxxId method. Public static
 * methods rebuild those pairs on demand for one client, vendor, cost center or country. Each call
 * replaces the id array that the next lookup reads, so a lookup must follow the names call it
 * belongs to.
 */
package com.tellatec.WebexpensesUI3.rewrite.cache;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDao;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.Client;
import com.tellatec.WebexpensesUI3.rewrite.models.CostCenter;
import com.tellatec.WebexpensesUI3.rewrite.models.Country;
import com.tellatec.WebexpensesUI3.rewrite.models.Currency;
import com.tellatec.WebexpensesUI3.rewrite.models.Label;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.ResourceKey;
import com.tellatec.WebexpensesUI3.rewrite.models.User;
import com.tellatec.WebexpensesUI3.rewrite.models.UserApproverMap;
import com.tellatec.WebexpensesUI3.rewrite.models.VatRate;
import com.tellatec.WebexpensesUI3.rewrite.models.Vendor;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * All fields are static, so every instance shares them. Constructing another instance rebuilds the
 * construction-time arrays and overwrites the MasterData entries with values taken from the
 * current lists.
 */
public class MasterDataSecondaryCache {

    /**
     * Ids in the same order as the names last returned by getAccountsClerksNames, read back by
     * getAccountsClerkNameId. Index i of the names matches index i here.
     */
    private static String[] accountsClerkIds;
    /**
     * Filled by getClientApproverNames in the sorted order of the names it returns, and read by
     * getClientApproverId.
     */
    private static String[] clientApproverIds;
    /**
     * Filled by getClientAccountsNames and read by getClientAccountsClerkId, in the same sorted
     * order as the names that call returns.
     */
    private static String[] clientAccountsClerkIds;
    /**
     * Category names by list position, written together with categoryIds during construction by
     * getCategoryPositions and read by getCategoryName when getAll is false.
     */
    private static String[] categoryNames;
    /**
     * The same pairing for the all-categories list, written by getCategoryAllPositions and read
     * when getAll is true.
     */
    private static String[] allCategoryNames;
    /**
     * Names of the filtered category list, paired index for index with categoryFilteredIds and
     * read by getCategoryFilteredName.
     */
    private static String[] categoryFilteredNames;
    /**
     * Names of the filtered all-categories list, paired with allCategoryFilteredIds.
     */
    private static String[] allCategoryFilteredNames;
    private static String[] categoryIds;
    private static String[] allCategoryIds;
    private static String[] categoryFilteredIds;
    private static String[] allCategoryFilteredIds;
    /**
     * Cost center ids by position, written during construction by getCostCentersNames and read by
     * getCostCenterNameId.
     */
    private static String[] costCenterIds;
    /**
     * Vat rate ids for the country last passed to getVatRatesNames, set to null when that call
     * finds no rates.
     */
    private static String[] vatRateIds;
    /**
     * Written together with approverIds by getApproversNames for a single cost center.
     */
    private static String[] approverNames;
    private static String[] approverIds;
    /**
     * Ids of enabled countries only, aligned with the names from getCountryNames rather than with
     * the full country list.
     */
    private static String[] countryIds;
    /**
     * Currency ids aligned with the names from getCurrencyNames, read by getCurrencyNameId.
     */
    private static String[] currencyIds;
    private static String[] vendorIds;
    /**
     * Sub vendor ids for the vendor last passed to getSubVendorNames.
     */
    private static String[] subVendorIds;
    /**
     * Client ids aligned with the client names built during construction.
     */
    private static String[] clientIds;
    /**
     * Sub client ids for the client last passed to getSubClientNames.
     */
    private static String[] subClientIds;
    /**
     * Returned directly by getVatRatesNames, so that caller receives this shared array, and a
     * later call reassigns it.
     */
    private static String[] vatRateNames;

    /**
     * An exception from any generation step is logged and swallowed, so the object is still
     * constructed. The failing step and every later step in the sequence stay unrun, and their
     * MasterData entries keep whatever they held before.
     */
    public MasterDataSecondaryCache() {
        try {
            generateMasterDataSecondaryCache();
        } catch (Exception e) {
            ErrorLogger.log(e, "Master data secondary cache initialisation error");
        }
    }

    /**
     * Each step reads MasterData on its own, so reordering does not change what a step produces.
     * It does change which steps are skipped when one throws. The last three steps iterate the
     * country and currency lists without a null check, so they expect both lists to be loaded.
     */
    private void generateMasterDataSecondaryCache() {
        generateHmCategoriesNameIdCall();
        generateHmAllCategoriesNameIdCall();
        generateHmCategoriesKeyIdCall();
        generateHmAllCategoriesKeyIdCall();
        generateHmCategoriesPositionIdCall();
        generateHmAllCategoriesPositionIdCall();
        generateHmCategoriesFilteredPositionIdCall();
        generateHmAllCategoriesFilteredPositionIdCall();
        generateHmCategoriesTravelCheckCall();
        generateHmAllCategoriesTravelCheckCall();
        generateHmCategoriesTravelAndMileageCheckCall();
        generateHmAllCategoriesTravelAndMileageCheckCall();
        generateHmLabelsValueCall();
        generateHmCurrenciesNameIdCall();
        generateHmCurrencyCodeCall();
        generateHmVendorsNameIdCall();
        generateHmSubVendorNameIdCall();
        generateHmClientsNameIdCall();
        generateHmSubClientsNameIdCall();
        generateHmClientApproversNameIdCall();
        generateHmClientAccountsClerksNameIdCall();
        generateHmCostCentersIdNameCall();
        generateHmApproversIdNameCall();
        generateHmAccountsClerksIdNameCall();
        generateHmCountriesIdNameCall();
        generateHmVatratesIdNameCall();
        generateHmLableMap();
        generateHmCategoriesPerDiemCheckCall();
        generateHmAllCategoriesPerDiemCheckCall();
        getCategoryPositionsCall();
        getCategoryAllPositionsCall();
        getCategoryPositionsFilteredCall();
        getCategoryAllPositionsFilteredCall();
        getCurrencyNamesCall();
        getClientNamesCall();
        getVendorNamesCall();
        getCostCentersNamesCall();
        getCountryNamesCall();
        sortUsersForApprovers();
        populateCountriesByISOCode();
        populateCountriesById();
        populateCurrenciesById();
    }

    /**
     * Sorts the user's approver level list in place, using the natural ordering of its elements.
     * getApproverList later treats each position in this list as an approver level, so this order
     * decides which saved approver replaces which entry.
     */
    private void sortUsersForApprovers() {
        if (MasterData.getUser() != null && MasterData.getUser().getUsersForApprover() != null) {
            Collections.sort(MasterData.getUser().getUsersForApprover());
        }
    }

    /**
     * The only step with its own catch. If building fails, the fresh empty map is stored instead,
     * so countriesIdName becomes empty rather than keeping an older map.
     */
    private void generateHmCountriesIdNameCall() {
        HashMap<String, String> hashMap = new HashMap<>();

        try {
            hashMap = generateHmCountriesIdName();
        } catch (Exception e) {
            ErrorLogger.log(e, "Master data secondary cache generate countries error");
        }
        MasterData.setCountriesIdName(hashMap);
    }

    /**
     * The stored map runs from category id string to category name.
     */
    private void generateHmCategoriesNameIdCall() {
        MasterData.setCategoriesNameId(generateHmCategoriesNameId());
    }

    private void generateHmAllCategoriesNameIdCall() {
        MasterData.setAllCategoriesNameId(generateHmAllCategoriesNameId());
    }

    /**
     * The stored map runs the other way, from category name to id string.
     */
    private void generateHmCategoriesKeyIdCall() {
        MasterData.setCategoriesKeyId(generateHmCategoriesKeyId());
    }

    private void generateHmAllCategoriesKeyIdCall() {
        MasterData.setAllCategoriesKeyId(generateHmAllCategoriesKeyId());
    }

    /**
     * Stores the id-to-position map. Positions count only categories that have an id.
     */
    private void generateHmCategoriesPositionIdCall() {
        MasterData.setCategoriesPositionId(generateHmCategoriesPositionId());
    }

    private void generateHmAllCategoriesPositionIdCall() {
        MasterData.setAllCategoriesPositionId(generateHmAllCategoriesPositionId());
    }

    private void generateHmCategoriesFilteredPositionIdCall() {
        MasterData.setCategoriesFilteredPositionId(generateHmCategoriesFilteredPositionId());
    }

    private void generateHmAllCategoriesFilteredPositionIdCall() {
        MasterData.setAllCategoriesFilteredPositionId(generateHmAllCategoriesFilteredPositionId());
    }

    private void generateHmCategoriesTravelCheckCall() {
        MasterData.setCategoriesTravelCheck(generateHmCategoriesTravelCheck());
    }

    private void generateHmAllCategoriesTravelCheckCall() {
        MasterData.setAllCategoriesTravelCheck(generateHmAllCategoriesTravelCheck());
    }

    private void generateHmCategoriesTravelAndMileageCheckCall() {
        MasterData.setCategoriesTravelAndMileageCheck(generateHmCategoriesTravelAndMileageCheck());
    }

    private void generateHmAllCategoriesTravelAndMileageCheckCall() {
        MasterData.setAllCategoriesTravelAndMileageCheck(generateHmAllCategoriesTravelAndMileageCheck());
    }

    /**
     * A null result means no labels were loaded. The existing labelsValue in MasterData is then
     * kept, rather than being replaced by an empty map.
     */
    private void generateHmLabelsValueCall() {
        HashMap<String, String> hashMap = generateHmLabelsValue();
        if (hashMap != null)
            MasterData.setLabelsValue(hashMap);
    }

    private void generateHmCurrenciesNameIdCall() {
        MasterData.setCurrenciesNameId(generateHmCurrenciesNameId());
    }

    private void generateHmCurrencyCodeCall() {
        MasterData.setCurrencyCode(generateHmCurrencyCode());
    }

    private void generateHmVendorsNameIdCall() {
        MasterData.setVendorsNameId(generateHmVendorsNameId());
    }

    private void generateHmSubVendorNameIdCall() {
        MasterData.setSubVendorsNameId(generateHmSubVendorsNameId());
    }

    private void generateHmClientsNameIdCall() {
        MasterData.setClientsNameId(generateHmClientsNameId());
    }

    private void generateHmSubClientsNameIdCall() {
        MasterData.setSubClientsNameId(generateHmSubClientsNameId());
    }

    private void generateHmClientApproversNameIdCall() {
        MasterData.setClientApproversNameId(generateHmClientApproversNameId());
    }

    private void generateHmClientAccountsClerksNameIdCall() {
        MasterData.setClientAccountsClerkNameId(generateHmClientAccountsClerksNameId());
    }

    private void generateHmCostCentersIdNameCall() {
        MasterData.setCostCentersIdName(generateHmCostCentersIdName());
    }

    private void generateHmApproversIdNameCall() {
        MasterData.setApproversIdName(generateHmApproversIdName());
    }

    private void generateHmAccountsClerksIdNameCall() {
        MasterData.setAccountsClerksIdName(generateHmAccountsClerksIdName());
    }

    private void generateHmVatratesIdNameCall() {
        MasterData.setVatratesIdName(generateHmVatrateIdName());
    }

    /**
     * A null result means the category list was absent, so the previous positions stay in
     * MasterData. An empty list still yields an empty array, which is stored.
     */
    private void getCategoryPositionsCall() {
        String[] categories = getCategoryPositions();
        if (categories != null) MasterData.setCategoryPositions(categories);
    }

    private void getCategoryAllPositionsCall() {
        String[] categories = getCategoryAllPositions();
        if (categories != null) MasterData.setAllCategoryPositions(categories);
    }

    private void getCategoryPositionsFilteredCall() {
        String[] categories = getCategoryPositionsFiltered();
        if (categories != null) MasterData.setCategoryPositionsFiltered(categories);
    }

    private void getCategoryAllPositionsFilteredCall() {
        String[] categories = getCategoryAllPositionsFiltered();
        if (categories != null) MasterData.setAllCategoryPositionsFiltered(categories);
    }

    private void getCurrencyNamesCall() {
        String[] categories = getCurrencyNames();
        if (categories != null) MasterData.setCurrencyNames(categories);
    }

    /**
     * getClientNames also returns null for an empty client list, so with no clients the earlier
     * client names remain in MasterData. The same holds for cost centers and countries below.
     */
    private void getClientNamesCall() {
        String[] categories = getClientNames();
        if (categories != null) MasterData.setClientNames(categories);
    }

    private void getVendorNamesCall() {
        String[] categories = getVendorNames();
        if (categories != null) MasterData.setVendorNames(categories);
    }

    private void getCostCentersNamesCall() {
        String[] categories = getCostCentersNames();
        if (categories != null) MasterData.setCostCenterNames(categories);
    }

    private void getCountryNamesCall() {
        String[] categories = getCountryNames();
        if (categories != null) MasterData.setCountryNames(categories);
    }

    /**
     * LinkedHashMap keeps the entries in list order, although callers see the HashMap type. If an
     * id repeats, the later name replaces the value but the entry keeps its first place in
     * iteration order.
     */
    private HashMap<String, String> generateHmCategoriesNameId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getCategories() != null) {
            for (Category category : MasterData.getCategories()) {
                // Null list entries and categories missing a name or id are skipped rather than
                // stored with a null key or value.
                if (category != null && category.getName() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getName());
                }
            }
        }
        return hashMap;
    }

    private HashMap<String, String> generateHmAllCategoriesNameId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getAllCategories() != null) {
            for (Category category : MasterData.getAllCategories()) {
                if (category != null && category.getName() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getName());
                }
            }
        }
        return hashMap;
    }

    /**
     * When two categories share a name, the later category's id replaces the earlier one. Unlike
     * the id-to-name map, this does not skip null list entries, so each entry must be non-null.
     */
    private HashMap<String, String> generateHmCategoriesKeyId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getCategories() != null) {
            for (Category category : MasterData.getCategories()) {
                if (category.getName() != null && category.getId() != null) {
                    hashMap.put(category.getName(), category.getId().toString());
                }
            }
        }
        return hashMap;
    }

    private HashMap<String, String> generateHmAllCategoriesKeyId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getAllCategories() != null) {
            for (Category category : MasterData.getAllCategories()) {
                if (category.getName() != null && category.getId() != null) {
                    hashMap.put(category.getName(), category.getId().toString());
                }
            }
        }
        return hashMap;
    }

    /**
     * Maps each category id string to its position as a string. For ids 7, 7 and 9 in that order
     * the map ends as {7=1, 9=2}: the repeated id keeps its first place but takes the later
     * position, and the counter still advanced past it.
     */
    private HashMap<String, String> generateHmCategoriesPositionId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getCategories() != null) {

            int i = 0;
            for (Category category : MasterData.getCategories()) {
                // The counter only advances for stored entries, so a category without an id does
                // not use up a position number.
                if (category.getId() != null) {
                    hashMap.put(category.getId().toString(), String.valueOf(i));
                    i++;
                }
            }
        }
        return hashMap;
    }

    private HashMap<String, String> generateHmAllCategoriesPositionId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getAllCategories() != null) {

            int i = 0;
            for (Category category : MasterData.getAllCategories()) {
                if (category.getId() != null) {
                    hashMap.put(category.getId().toString(), String.valueOf(i));
                    i++;
                }
            }
        }
        return hashMap;
    }

    /**
     * Same position numbering over the filtered category list. Unlike the unfiltered version, this
     * one also tolerates null entries.
     */
    private HashMap<String, String> generateHmCategoriesFilteredPositionId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getCategoriesFiltered() != null) {

            int i = 0;
            for (Category category : MasterData.getCategoriesFiltered()) {
                if (category != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), String.valueOf(i));
                    i++;
                }
            }
        }
        return hashMap;
    }

    private HashMap<String, String> generateHmAllCategoriesFilteredPositionId() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getAllCategoriesFiltered() != null) {

            int i = 0;
            for (Category category : MasterData.getAllCategoriesFiltered()) {
                if (category != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), String.valueOf(i));
                    i++;
                }
            }
        }
        return hashMap;
    }

    /**
     * Maps category id to the string form of its travel flag. Categories without a travel value
     * are left out, so looking them up returns null rather than a false value.
     */
    private HashMap<String, String> generateHmCategoriesTravelCheck() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getCategories() != null) {
            for (Category category : MasterData.getCategories()) {
                if (category.getTravel() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getTravel().toString());
                }
            }
        }
        return hashMap;
    }

    private HashMap<String, String> generateHmAllCategoriesTravelCheck() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getAllCategories() != null) {
            for (Category category : MasterData.getAllCategories()) {
                if (category.getTravel() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getTravel().toString());
                }
            }
        }
        return hashMap;
    }

    /**
     * Same pattern for the travel-and-mileage flag, again omitting categories where it is null.
     */
    private HashMap<String, String> generateHmCategoriesTravelAndMileageCheck() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getCategories() != null) {
            for (Category category : MasterData.getCategories()) {
                if (category.getTravelandMileage() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getTravelandMileage().toString());
                }
            }
        }
        return hashMap;
    }

    private HashMap<String, String> generateHmAllCategoriesTravelAndMileageCheck() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getAllCategories() != null) {
            for (Category category : MasterData.getAllCategories()) {
                if (category.getTravelandMileage() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getTravelandMileage().toString());
                }
            }
        }
        return hashMap;
    }

    /**
     * Plain HashMap, so label order is not kept. A null or empty label list returns null, which
     * the caller treats as nothing to store.
     */
    private HashMap<String, String> generateHmLabelsValue() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getLabel() != null && MasterData.getLabel().size() != 0) {
            for (Label label : MasterData.getLabel()) {
                if (label.getId() != null && label.getValue() != null) {
                    hashMap.put(label.getId().toString(), label.getValue());
                }
            }
            return hashMap;
        }
        return null;
    }

    /**
     * Values use the same display text as getCurrencyNames, for example code EUR with name Euro
     * gives "EUR: Euro". A currency lacking any of id, code or name is left out.
     */
    private HashMap<String, String> generateHmCurrenciesNameId() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getCurrencies() != null) {
            for (Currency currency : MasterData.getCurrencies()) {
                if (currency.getName() != null && currency.getId() != null && currency.getCurrencyCode() != null) {
                    hashMap.put(currency.getId(), currency.getCurrencyCode() + ": " + currency.getName());
                }
            }
        }
        return hashMap;
    }

    /**
     * Currency id to bare currency code. Only the code and id need to be present.
     */
    private HashMap<String, String> generateHmCurrencyCode() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getCurrencies() != null) {
            for (Currency currency : MasterData.getCurrencies()) {
                if (currency.getCurrencyCode() != null && currency.getId() != null) {
                    hashMap.put(currency.getId(), currency.getCurrencyCode());
                }
            }
        }
        return hashMap;
    }

    /**
     * Vendor ids are used as keys directly, so they are already strings here.
     */
    private HashMap<String, String> generateHmVendorsNameId() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getVendors() != null) {
            for (Vendor vendor : MasterData.getVendors()) {
                if (vendor.getName() != null && vendor.getId() != null) {
                    hashMap.put(vendor.getId(), vendor.getName());
                }
            }
        }
        return hashMap;
    }

    /**
     * Flattens the sub vendors of every vendor into one id-to-name map. If the same sub vendor id
     * appears under two parents, the name met last wins.
     */
    private HashMap<String, String> generateHmSubVendorsNameId() {
        List<Vendor> vendors = MasterData.getVendors();
        List<Vendor> subVendors;
        HashMap<String, String> hashMap = new HashMap<>();

        if (vendors != null && vendors.size() > 0) {
            for (Vendor vendor : vendors) {
                subVendors = vendor.getSubVendors();
                if (subVendors != null && subVendors.size() > 0) {
                    List<Vendor> subVendors1 = new ArrayList<>(subVendors);
                    if (subVendors1.size() > 0) {
                        for (Vendor subVendor1 : subVendors1) {
                            if (subVendor1.getId() != null && subVendor1.getName() != null) {
                                hashMap.put(subVendor1.getId(), subVendor1.getName());
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    private HashMap<String, String> generateHmClientsNameId() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getClients() != null) {
            for (Client client : MasterData.getClients()) {
                if (client.getName() != null && client.getId() != null) {
                    hashMap.put(client.getId(), client.getName());
                }
            }
        }
        return hashMap;
    }

    /**
     * Flattens sub clients across all clients the same way, with the last name winning for a
     * repeated id.
     */
    private HashMap<String, String> generateHmSubClientsNameId() {

        List<Client> clients = MasterData.getClients();
        List<Client> subClients;
        HashMap<String, String> hashMap = new HashMap<>();

        if (clients != null && clients.size() > 0) {
            for (Client client : clients) {
                subClients = client.getSubClients();
                if (subClients != null && subClients.size() > 0) {
                    List<Client> subClients1 = new ArrayList<>(subClients);
                    if (subClients1.size() > 0) {
                        for (Client subClient1 : subClients1) {
                            if (subClient1.getId() != null && subClient1.getName() != null) {
                                hashMap.put(subClient1.getId(), subClient1.getName());
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Union of approvers over all clients, keyed by the user id's string form. Set iteration order
     * only matters if one id carries different names, in which case the last one seen wins.
     */
    private HashMap<String, String> generateHmClientApproversNameId() {

        List<Client> clients = MasterData.getClients();
        Set<User> approvers;
        HashMap<String, String> hashMap = new HashMap<>();

        if (clients != null && clients.size() > 0) {
            for (Client client : clients) {
                approvers = client.getApprovers();
                if (approvers != null && approvers.size() > 0) {
                    List<User> approvers1 = new ArrayList<>(approvers);
                    if (approvers1.size() > 0) {
                        for (User approver1 : approvers1) {
                            if (approver1.getId() != null && approver1.getName() != null) {
                                hashMap.put(approver1.getId().toString(), approver1.getName());
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Union of accounts clerks over all clients, built the same way as the client approver map.
     */
    private HashMap<String, String> generateHmClientAccountsClerksNameId() {
        List<Client> clients = MasterData.getClients();
        Set<User> accountsClerks;
        HashMap<String, String> hashMap = new HashMap<>();

        if (clients != null && clients.size() > 0) {
            for (Client client : clients) {
                accountsClerks = client.getAccountsClerks();
                if (accountsClerks != null && accountsClerks.size() > 0) {
                    List<User> accountsClerks1 = new ArrayList<>(accountsClerks);
                    if (accountsClerks1.size() > 0) {
                        for (User accountsClerk1 : accountsClerks1) {
                            if (accountsClerk1.getId() != null && accountsClerk1.getName() != null) {
                                hashMap.put(accountsClerk1.getId().toString(), accountsClerk1.getName());
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Cost center ids are turned into strings with toString, so they are not strings on the model.
     */
    private HashMap<String, String> generateHmCostCentersIdName() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getCostCenters() != null) {
            for (CostCenter costCenter : MasterData.getCostCenters()) {
                if (costCenter.getId() != null && costCenter.getName() != null) {
                    hashMap.put(costCenter.getId().toString(), costCenter.getName());
                }
            }
        }
        return hashMap;
    }

    /**
     * Union of approvers over all cost centers. Unlike getApprovers, it keeps the current user.
     */
    private HashMap<String, String> generateHmApproversIdName() {
        HashMap<String, String> hashMap = new HashMap<>();
        Set<User> approvers;

        if (MasterData.getCostCenters() != null) {
            for (CostCenter costCenter : MasterData.getCostCenters()) {
                approvers = costCenter.getApprovers();
                if (approvers != null && approvers.size() > 0) {
                    List<User> approvers1 = new ArrayList<>(approvers);
                    if (approvers1.size() > 0) {
                        for (User approver1 : approvers1) {
                            if (approver1.getId() != null && approver1.getName() != null) {
                                hashMap.put(approver1.getId().toString(), approver1.getName());
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Union of accounts clerks over all cost centers. Like the approver map, it keeps the current
     * user.
     */
    private HashMap<String, String> generateHmAccountsClerksIdName() {
        HashMap<String, String> hashMap = new HashMap<>();
        Set<User> accountsClerks;

        if (MasterData.getCostCenters() != null) {
            for (CostCenter costCenter : MasterData.getCostCenters()) {
                accountsClerks = costCenter.getAccountsClerks();
                if (accountsClerks != null && accountsClerks.size() > 0) {
                    List<User> accounts = new ArrayList<>(accountsClerks);
                    if (accounts.size() > 0) {
                        for (User accountsClerk : accounts) {
                            if (accountsClerk.getId() != null && accountsClerk.getName() != null) {
                                hashMap.put(accountsClerk.getId().toString(), accountsClerk.getName());
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Includes disabled countries, unlike getCountryNames, so an id from a disabled country still
     * resolves to its name here.
     */
    private HashMap<String, String> generateHmCountriesIdName() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getCountries() != null) {
            for (Country country : MasterData.getCountries()) {
                if (country.getId() != null && country.getName() != null) {
                    hashMap.put(country.getId().toString(), country.getName());
                }
            }
        }
        return hashMap;
    }

    /**
     * The caller already requires a non-null name, so getVatNameText only falls back to the rate
     * when the name is empty.
     */
    private HashMap<String, String> generateHmVatrateIdName() {
        HashMap<String, String> hashMap = new HashMap<>();

        if (MasterData.getVatRates() != null) {
            for (VatRate vatRate : MasterData.getVatRates()) {
                if (vatRate.getId() != null && vatRate.getName() != null) {
                    hashMap.put(vatRate.getId().toString(), getVatNameText(vatRate));
                }
            }
        }
        return hashMap;
    }

    /**
     * Prefers the rate's name. If the name is null or empty, it uses the rate's string form
     * followed by a percent sign, so a rate that prints as 20 gives 20%. A null vatRate gives an
     * empty string.
     */
    private String getVatNameText(VatRate vatRate) {
        String name = "";

        if (vatRate != null) {
            name = vatRate.getName();
            if (name == null || name.isEmpty()) {
                name = vatRate.getRate() + "%";
            }
        }
        return name;
    }


    /**
     * As a side effect, fills categoryNames and categoryIds in list order, and returns the
     * matching positions "0" to "n-1" as strings. Every category and its id must be non-null,
     * since toString is called on each id. A null list returns null and leaves both arrays as they
     * were.
     */
    private String[] getCategoryPositions() {
        if (MasterData.getCategories() != null) {
            List<Category> categories = MasterData.getCategories();
            categoryNames = new String[categories.size()];
            categoryIds = new String[categories.size()];
            String[] positions = new String[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                categoryNames[i] = category.getName();
                categoryIds[i] = category.getId().toString();
                positions[i] = String.valueOf(i);
            }
            return positions;
        }
        return null;
    }

    /**
     * Same as getCategoryPositions, for the all-categories list and its allCategoryNames and
     * allCategoryIds arrays.
     */
    private String[] getCategoryAllPositions() {
        if (MasterData.getAllCategories() != null) {
            List<Category> categories = MasterData.getAllCategories();
            allCategoryNames = new String[categories.size()];
            allCategoryIds = new String[categories.size()];
            String[] positions = new String[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                allCategoryNames[i] = category.getName();
                allCategoryIds[i] = category.getId().toString();
                positions[i] = String.valueOf(i);
            }
            return positions;
        }
        return null;
    }

    /**
     * Same construction for the filtered category list, filling categoryFilteredNames and
     * categoryFilteredIds.
     */
    private String[] getCategoryPositionsFiltered() {
        if (MasterData.getCategoriesFiltered() != null) {
            List<Category> categories = MasterData.getCategoriesFiltered();
            categoryFilteredNames = new String[categories.size()];
            categoryFilteredIds = new String[categories.size()];
            String[] positions = new String[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                categoryFilteredNames[i] = category.getName();
                categoryFilteredIds[i] = category.getId().toString();
                positions[i] = String.valueOf(i);
            }
            return positions;
        }
        return null;
    }

    /**
     * Same construction for the filtered all-categories list.
     */
    private String[] getCategoryAllPositionsFiltered() {
        if (MasterData.getAllCategoriesFiltered() != null) {
            List<Category> categories = MasterData.getAllCategoriesFiltered();
            allCategoryFilteredNames = new String[categories.size()];
            allCategoryFilteredIds = new String[categories.size()];
            String[] positions = new String[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                allCategoryFilteredNames[i] = category.getName();
                allCategoryFilteredIds[i] = category.getId().toString();
                positions[i] = String.valueOf(i);
            }
            return positions;
        }
        return null;
    }

    /**
     * Builds "code: name" text for each currency, with no filtering, so currencyIds stays
     * index-aligned with the list. String concatenation prints a null code or name as the word
     * null.
     */
    private String[] getCurrencyNames() {
        if (MasterData.getCurrencies() != null) {
            List<Currency> currencyList = MasterData.getCurrencies();
            String[] currencyNames = new String[currencyList.size()];
            currencyIds = new String[currencyList.size()];
            for (int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                currencyNames[i] = currency.getCurrencyCode() + ": " + currency.getName();
                currencyIds[i] = currency.getId();
            }
            return currencyNames;
        }
        return null;
    }

    /**
     * Names and ids come straight from each vendor in list order, so vendorIds position i belongs
     * to vendorNames position i.
     */
    private String[] getVendorNames() {
        if (MasterData.getVendors() != null) {
            List<Vendor> vendors = MasterData.getVendors();
            String[] vendorNames = new String[vendors.size()];
            vendorIds = new String[vendors.size()];
            for (int i = 0; i < vendors.size(); i++) {
                Vendor vendor = vendors.get(i);
                vendorNames[i] = vendor.getName();
                vendorIds[i] = vendor.getId();
            }
            return vendorNames;
        }
        return null;
    }

    /**
     * An empty client list returns null here, rather than an empty array, and leaves clientIds
     * unchanged.
     */
    private String[] getClientNames() {
        List<Client> clients = MasterData.getClients();

        if (clients != null && clients.size() > 0) {
            String[] clientNames = new String[clients.size()];
            clientIds = new String[clients.size()];
            for (int i = 0; i < clients.size(); i++) {
                Client client = clients.get(i);
                clientNames[i] = client.getName();
                clientIds[i] = client.getId();
            }
            return clientNames;
        }
        return null;
    }

    /**
     * Replaces subClientIds with the sub clients of the given client, in their stored order, so
     * getSubClientNameId(pos) refers to this result. When there are none, it returns null without
     * touching subClientIds.
     */
    public static String[] getSubClientNames(String clientId) {
        List<Client> subClients = getSubClients(clientId);
        if (subClients.size() > 0) {
            String[] subClientNames = new String[subClients.size()];
            subClientIds = new String[subClients.size()];
            for (int i = 0; i < subClients.size(); i++) {
                Client client = subClients.get(i);
                subClientNames[i] = client.getName();
                subClientIds[i] = client.getId();
            }

            return subClientNames;
        }
        return null;
    }

    /**
     * Replaces subVendorIds with the given vendor's sub vendors. When there are none, it returns
     * null and leaves subVendorIds unchanged.
     */
    public static String[] getSubVendorNames(String vendorId) {
        List<Vendor> subVendors = getSubVendors(vendorId);

        if (subVendors.size() > 0) {
            String[] subVendorNames = new String[subVendors.size()];
            subVendorIds = new String[subVendors.size()];
            for (int i = 0; i < subVendors.size(); i++) {
                Vendor vendor = subVendors.get(i);
                subVendorNames[i] = vendor.getName();
                subVendorIds[i] = vendor.getId();
            }
            return subVendorNames;
        }
        return null;
    }

    /**
     * Finds the first client whose id equals clientId and copies its non-null sub clients into a
     * new list. The result is empty, never null, when nothing matches.
     */
    public static List<Client> getSubClients(String clientId) {
        List<Client> clients = MasterData.getClients();
        List<Client> subClientList = new ArrayList<>();

        if (clients != null && clients.size() > 0) {
            Client client = null;
            for (Client client1 : clients) {
                // equals is called on each client's own id, so every client checked before the
                // match needs a non-null id. A null clientId matches nothing.
                if (client1.getId().equals(clientId)) {
                    client = client1;
                    break;
                }
            }

            List<Client> subClients;
            if (client != null) {
                subClients = client.getSubClients();
                if (subClients != null && subClients.size() > 0) {
                    for (Client subClient : subClients) {
                        if (subClient != null) {
                            subClientList.add(subClient);
                        }
                    }
                }
            }
        }
        return subClientList;
    }

    /**
     * Same lookup for vendors. It returns a new list of the matching vendor's non-null sub
     * vendors, empty when there is no match.
     */
    public static List<Vendor> getSubVendors(String vendorId) {
        List<Vendor> vendors = MasterData.getVendors();
        List<Vendor> subVendorsList = new ArrayList<>();

        if (vendors != null && vendors.size() > 0) {
            Vendor vendor = null;
            for (Vendor vendor1 : vendors) {
                if (vendor1.getId().equals(vendorId)) {
                    vendor = vendor1;
                    break;
                }
            }

            List<Vendor> subVendors;
            if (vendor != null) {
                subVendors = vendor.getSubVendors();
                if (subVendors != null && subVendors.size() > 0) {
                    for (Vendor subVendor : subVendors) {
                        if (subVendor != null) {
                            subVendorsList.add(subVendor);
                        }
                    }
                }
            }
        }
        return subVendorsList;
    }

    /**
     * Names and clientApproverIds follow the sorted order from getClientApprovers. Each approver
     * needs a non-null id. No approvers gives null and leaves the id array unchanged.
     */
    public static String[] getClientApproverNames(String clientId) {

        List<User> approvers = getClientApprovers(clientId);
        if (approvers.size() > 0) {
            String[] approverNames = new String[approvers.size()];
            clientApproverIds = new String[approvers.size()];
            for (int i = 0; i < approvers.size(); i++) {
                User approver = approvers.get(i);
                approverNames[i] = approver.getName();
                clientApproverIds[i] = approver.getId().toString();
            }
            return approverNames;
        }
        return null;
    }

    /**
     * Copies the matching client's approver set into a list. The result is empty rather than null
     * when the client or its approvers are missing.
     */
    private static List<User> getClientApprovers(String clientId) {

        List<Client> clients = MasterData.getClients();
        List<User> userList = new ArrayList<>();

        if (clients != null && clients.size() > 0) {
            Client client = null;
            for (Client client1 : clients) {
                if (client1.getId().equals(clientId)) {
                    client = client1;
                    break;
                }
            }

            Set<User> clientApprovers;
            if (client != null) {
                clientApprovers = client.getApprovers();
                if (clientApprovers != null && clientApprovers.size() > 0) {
                    userList.addAll(clientApprovers);
                }
            }
        }
        // Sorting uses the natural ordering that User defines, so positions do not depend on the
        // Set's iteration order.
        Collections.sort(userList);
        return userList;
    }

    /**
     * Accounts clerk counterpart of getClientApproverNames. It fills clientAccountsClerkIds in the
     * sorted order of getClientAccounts.
     */
    public static String[] getClientAccountsNames(String clientId) {

        List<User> clientAccountsClerks = getClientAccounts(clientId);
        if (clientAccountsClerks.size() > 0) {
            String[] clientAccountsClerkNames = new String[clientAccountsClerks.size()];
            clientAccountsClerkIds = new String[clientAccountsClerks.size()];
            for (int i = 0; i < clientAccountsClerks.size(); i++) {
                User accountUser = clientAccountsClerks.get(i);
                clientAccountsClerkNames[i] = accountUser.getName();
                clientAccountsClerkIds[i] = accountUser.getId().toString();
            }
            return clientAccountsClerkNames;
        }
        return null;
    }

    /**
     * Copies the matching client's accounts clerks into a list sorted by User's natural ordering.
     * It is empty when nothing matches.
     */
    private static List<User> getClientAccounts(String clientId) {
        List<Client> clients = MasterData.getClients();
        List<User> userList = new ArrayList<>();

        if (clients != null && clients.size() > 0) {
            Client client = null;
            for (Client client2 : clients) {
                if (client2.getId().equals(clientId)) {
                    client = client2;
                    break;
                }
            }

            Set<User> accountsClerks;

            if (client != null) {
                accountsClerks = client.getAccountsClerks();
                if (accountsClerks != null && accountsClerks.size() > 0) {
                    userList.addAll(accountsClerks);
                }
            }
        }
        Collections.sort(userList);
        return userList;
    }


    /**
     * Picks the all-categories array when getAll is true. It returns null before construction has
     * filled the array or when pos is outside it, for example pos 3 with three names.
     */
    public static String getCategoryName(int pos, boolean getAll) {
        String[] names;
        if (getAll)
            names = allCategoryNames;
        else
            names = categoryNames;

        if (names != null && pos >= 0 && pos < names.length)
            return names[pos];
        else
            return null;
    }

    /**
     * Id counterpart of getCategoryName, using the same array choice and range rule.
     */
    public static String getCategoryNameId(int pos, boolean getAll) {
        String[] ids;
        if (getAll)
            ids = allCategoryIds;
        else
            ids = categoryIds;

        if (ids != null && pos >= 0 && pos < ids.length)
            return ids[pos];
        else
            return null;
    }

    /**
     * Reads the filtered name arrays built at construction, with the same getAll choice.
     */
    public static String getCategoryFilteredName(int pos, boolean getAll) {
        String[] names;
        if (getAll)
            names = allCategoryFilteredNames;
        else
            names = categoryFilteredNames;

        if (names != null && pos >= 0 && pos < names.length)
            return names[pos];
        else
            return null;
    }

    /**
     * Id for a position in the filtered lists. Null when out of range or not yet built.
     */
    public static String getCategoryFilteredNameId(int pos, boolean getAll) {
        String[] ids;
        if (getAll)
            ids = allCategoryFilteredIds;
        else
            ids = categoryFilteredIds;

        if (ids != null && pos >= 0 && pos < ids.length)
            return ids[pos];
        else
            return null;
    }

    /**
     * Null before getCurrencyNames has run, or when pos lies outside the array.
     */
    public static String getCurrencyNameId(int pos) {
        if (currencyIds != null && pos >= 0 && pos < currencyIds.length)
            return currencyIds[pos];
        else
            return null;
    }

    public static String getVendorNameId(int pos) {
        if (vendorIds != null && pos >= 0 && pos < vendorIds.length)
            return vendorIds[pos];
        else
            return null;
    }

    /**
     * Reads the ids from the latest getSubVendorNames call.
     */
    public static String getSubVendorNameId(int pos) {
        if (subVendorIds != null && pos >= 0 && pos < subVendorIds.length)
            return subVendorIds[pos];
        else
            return null;
    }

    public static String getClientNameId(int pos) {
        if (clientIds != null && pos >= 0 && pos < clientIds.length)
            return clientIds[pos];
        else
            return null;
    }

    /**
     * Reads the ids from the latest getSubClientNames call.
     */
    public static String getSubClientNameId(int pos) {
        if (subClientIds != null && pos >= 0 && pos < subClientIds.length)
            return subClientIds[pos];
        else
            return null;
    }

    /**
     * The range check comes first, so pos must be valid even when returnFirstApproverIfOnly is
     * set. Otherwise it returns the id at pos from the latest getClientApproverNames call.
     */
    public static String getClientApproverId(int pos, boolean returnFirstApproverIfOnly) {
        if (clientApproverIds != null && pos >= 0 && pos < clientApproverIds.length) {
            if (returnFirstApproverIfOnly && clientApproverIds.length == 1) {
                return clientApproverIds[0];
            }
            return clientApproverIds[pos];
        } else
            return null;
    }

    /**
     * Same rule over the ids from the latest getClientAccountsNames call.
     */
    public static String getClientAccountsClerkId(int pos, boolean returnFirstAccountsIfOnly) {
        if (clientAccountsClerkIds != null && pos >= 0 && pos < clientAccountsClerkIds.length) {
            if (returnFirstAccountsIfOnly && clientAccountsClerkIds.length == 1) {
                return clientAccountsClerkIds[0];
            }
            return clientAccountsClerkIds[pos];
        } else
            return null;
    }

    /**
     * Each cost center needs a non-null id, since toString is called on it. An empty list returns
     * null and leaves costCenterIds unchanged.
     */
    private String[] getCostCentersNames() {
        List<CostCenter> costCenters = MasterData.getCostCenters();

        if (costCenters != null && costCenters.size() > 0) {

            String[] costCenterNames = new String[costCenters.size()];
            costCenterIds = new String[costCenters.size()];
            for (int i = 0; i < costCenters.size(); i++) {
                CostCenter costCenter = costCenters.get(i);
                costCenterNames[i] = costCenter.getName();
                costCenterIds[i] = costCenter.getId().toString();
            }
            return costCenterNames;
        }
        return null;
    }

    public static String getCostCenterNameId(int pos) {
        if (costCenterIds != null && pos >= 0 && pos < costCenterIds.length)
            return costCenterIds[pos];
        else
            return null;
    }

    /**
     * Returns nothing. It only refreshes approverNames and approverIds, in the iteration order of
     * the cost center's approver set. When getApprovers gives null or an empty list, both arrays
     * keep their previous contents.
     */
    public static void getApproversNames(String costCenterId) {
        List<User> approvers = getApprovers(costCenterId);
        if (approvers != null && approvers.size() > 0) {
            approverNames = new String[approvers.size()];
            approverIds = new String[approvers.size()];
            for (int i = 0; i < approvers.size(); i++) {
                User approver = approvers.get(i);
                approverNames[i] = approver.getName();
                approverIds[i] = approver.getId().toString();
            }
        }
    }

    /**
     * Returns the approvers of the first cost center whose id matches, excluding the current user.
     */
    public static List<User> getApprovers(String costCenterId) {
        List<CostCenter> costCenters = MasterData.getCostCenters();
        Set<User> approvers;
        List<User> userList;
        Long userId;
        if (costCenters != null && costCenters.size() > 0) {

            userList = new ArrayList<>();
            // The current user's id is read once before the loop. A null id equals no approver, so
            // none are excluded in that case.
            userId = (new UserDao()).getUserId();

            for (CostCenter costCenter : costCenters) {

                // Ids are compared as strings ignoring case, so costCenterId must be the id's
                // string form. Every cost center checked needs a non-null id.
                if (costCenter.getId().toString().equalsIgnoreCase(costCenterId)) {

                    approvers = costCenter.getApprovers();
                    if (approvers != null && approvers.size() > 0) {

                        // the current user is never offered as their own approver
                        for (User approver : approvers) {
                            if (approver != null
                                    && approver.getId() != null
                                    && !approver.getId().equals(userId)) {
                                userList.add(approver);

                            }
                        }
                    }
                    break;
                }
            }
        } else {
            // Null signals that no cost centers are loaded, which is distinct from the empty list
            // returned when no id matches.
            return null;
        }
        return userList;
    }

    /**
     * Reads ids written by getApproversNames, so it reflects the last cost center passed there.
     */
    public static String getApproverNameId(int pos) {
        if (approverIds != null && pos >= 0 && pos < approverIds.length)
            return approverIds[pos];
        else
            return null;
    }

    /**
     * Orders the cost center's accounts clerks by name ignoring case, then fills accountsClerkIds
     * in that order. The comparator calls getName on each clerk, so every clerk needs a name.
     */
    public static String[] getAccountsClerksNames(String costCenterId) {
        List<User> accountsClerks = getAccountsClerks(costCenterId);
        Collections.sort(accountsClerks, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        String[] accountsClerkNames;

        if (accountsClerks.size() > 0) {
            accountsClerkNames = new String[accountsClerks.size()];
            accountsClerkIds = new String[accountsClerks.size()];
            for (int i = 0; i < accountsClerks.size(); i++) {
                User accountsClerk = accountsClerks.get(i);
                accountsClerkNames[i] = accountsClerk.getName();
                accountsClerkIds[i] = accountsClerk.getId().toString();
            }
        } else {
            // With no clerks, both arrays become empty. getAccountsClerkNameId then returns null
            // for every position instead of an id from an earlier cost center.
            accountsClerkNames = new String[accountsClerks.size()];
            accountsClerkIds = new String[accountsClerks.size()];
        }
        return accountsClerkNames;
    }

    /**
     * Same matching and current-user exclusion as getApprovers, applied to the cost center's
     * accounts clerks. It returns null when no cost centers are loaded.
     */
    public static List<User> getAccountsClerks(String costCenterId) {
        List<CostCenter> costCenters = MasterData.getCostCenters();
        Set<User> accountsClerks;
        List<User> userList;
        if (costCenters != null && costCenters.size() > 0) {

            userList = new ArrayList<>();
            Long userId = (new UserDao()).getUserId();

            for (CostCenter costCenter : costCenters) {

                if (costCenter.getId().toString().equalsIgnoreCase(costCenterId)) {

                    accountsClerks = costCenter.getAccountsClerks();
                    if (accountsClerks != null && accountsClerks.size() > 0) {
                        for (User accountsClerk : accountsClerks) {
                            if (accountsClerk != null
                                    && accountsClerk.getId() != null
                                    && !accountsClerk.getId().equals(userId)) {
                                userList.add(accountsClerk);

                            }
                        }
                    }
                    break;
                }
            }
        } else {
            return null;
        }
        return userList;
    }

    /**
     * Reads ids from the latest getAccountsClerksNames call.
     */
    public static String getAccountsClerkNameId(int pos) {
        if (accountsClerkIds != null && pos >= 0 && pos < accountsClerkIds.length)
            return accountsClerkIds[pos];
        else
            return null;
    }

    /**
     * Keeps only countries that are enabled and have an id and a name. For countries A enabled, B
     * disabled and C enabled, the names are [A, C] and getCountryNameId(1) gives C's id.
     */
    private String[] getCountryNames() {
        List<Country> countries = MasterData.getCountries();

        if (countries != null && countries.size() > 0) {

            List<Country> enabledCountries = new ArrayList<>();

            for (int i = 0; i < countries.size(); i++) {
                Country country = countries.get(i);
                if (country != null
                        && country.getId() != null
                        && country.getName() != null
                        && country.getEnabled() != null
                        && country.getEnabled()) {

                    enabledCountries.add(country);
                }
            }

            // When no country qualifies, it returns null and countryIds keeps its earlier
            // contents.
            if (enabledCountries.size() > 0) {
                String[] countryNames = new String[enabledCountries.size()];
                countryIds = new String[enabledCountries.size()];

                int counter = 0;
                for (int i = 0; i < enabledCountries.size(); i++) {
                    Country country = enabledCountries.get(i);
                    if (country != null
                            && country.getId() != null
                            && country.getName() != null
                            && country.getEnabled() != null
                            && country.getEnabled()) {

                        countryNames[counter] = country.getName();
                        countryIds[counter] = country.getId().toString();
                        counter++;
                    }
                }
                return countryNames;
            }
        }
        return null;
    }

    /**
     * Positions index the enabled list built by getCountryNames, not MasterData's full country
     * list.
     */
    public static String getCountryNameId(int pos) {
        if (countryIds != null && pos >= 0 && pos < countryIds.length)
            return countryIds[pos];
        else
            return null;
    }

    /**
     * Builds names and ids for the rates that getVatRates returns for the country, keeping the
     * same order.
     */
    public static String[] getVatRatesNames(String countryId) {
        List<VatRate> vatRates = getVatRates(countryId);
        if (vatRates != null && vatRates.size() > 0) {
            vatRateNames = new String[vatRates.size()];
            vatRateIds = new String[vatRates.size()];
            for (int i = 0; i < vatRates.size(); i++) {
                VatRate vatRate = vatRates.get(i);
                vatRateNames[i] = vatRate.getName();
                vatRateIds[i] = vatRate.getId().toString();

                // A rate with an empty or null name shows as its rate followed by a percent sign,
                // matching getVatNameText.
                if (vatRateNames[i] == null || vatRateNames[i].isEmpty()) {
                    vatRateNames[i] = vatRate.getRate() + "%";
                }
            }
        } else {
            vatRateNames = null;
            vatRateIds = null;
        }

        // When no rates are found both arrays are cleared, so this returns null.
        return vatRateNames;
    }

    /**
     * Filters the loaded vat rates by country and company, adding parent company rates when
     * cascading is enabled.
     */
    public static List<VatRate> getVatRates(String countryId) {
        CompanySettingsDao companySettingsDao = new CompanySettingsDao();

        String companyId = companySettingsDao.getCompanyId();

        // Null is returned when countryId or the company id is missing, or when no rates are
        // loaded. An empty list means rates exist but none match.
        if (countryId != null && companyId != null) {
            String parentCompanyId = companySettingsDao.getParentCompanyId();

            boolean cascadeVatRates = companySettingsDao.isCompanyCascadeVatRateEnabled();

            List<VatRate> vatRates = MasterData.getVatRates();

            if (vatRates != null && vatRates.size() > 0) {

                List<VatRate> vatRateList = new ArrayList<>();

                for (VatRate vatRate : vatRates) {
                    // Country and company ids are compared as strings ignoring case. Every rate
                    // needs non-null country and company objects, since their getId is called
                    // directly.
                    if (vatRate.getCountry().getId() != null
                            && vatRate.getCountry().getId().toString().equalsIgnoreCase(countryId)
                            && vatRate.getCompany().getId() != null
                            && companyId.equalsIgnoreCase(vatRate.getCompany().getId().toString()))
                        vatRateList.add(vatRate);
                }

                // parent company rates are appended after the company's own rates
                if (cascadeVatRates && parentCompanyId != null) {
                    for (VatRate vatRate : vatRates) {
                        if (vatRate.getCountry().getId() != null
                                && vatRate.getCountry().getId().toString().equalsIgnoreCase(countryId)
                                && vatRate.getCompany().getId() != null
                                && parentCompanyId.equalsIgnoreCase(vatRate.getCompany().getId().toString()))
                            vatRateList.add(vatRate);
                    }
                }
                return vatRateList;
            }
        }
        return null;
    }

    /**
     * Reads ids from the latest getVatRatesNames call. Null after a call that found no rates.
     */
    public static String getVatRateNameId(int pos) {
        if (vatRateIds != null && pos >= 0 && pos < vatRateIds.length)
            return vatRateIds[pos];
        else
            return null;
    }

    /**
     * Fixed set of resource key names that generateHmLableMap keeps. A switch on a null String
     * throws, so key must be non-null.
     */
    private boolean isResourceKeyUsed(String key) {
        switch (key) {
            case "costcenter.accounts":
            case "costcenter.approvers":
            case "category.spendlimit":
            case "company.dutyCareStatementLabel":
            case "company.defaultcurrency":
            case "company.country":
            case "company.privateVehicleLabel":
            case "company.title":
            case "company.companyVehicleLabel":
            case "claimitem.noofmileageunits":
            case "claimitem.destination":
            case "claimitem.freetext":
            case "claimitem.description":
            case "claimitem.amount":
            case "claim.title":
            case "claim.receipts":
            case "claim.notes":
            case "claim.isMileageClaimText":
            case "claim.name":
            case "client.title":
            case "subclient.title":
            case "category.title":
            case "vendor.title":
            case "subvendor.title":
            case "mileagerate.rate":
            case "mileagerate.title":
            case "perdiemrate.rate":
            case "perdiemrate.title":
            case "vatrate.title":
            case "vatrate.rate":
            case "costcenter.title":
            case "attendee.name":
            case "attendee.jobtitle":
            case "attendee.notes":
                return true;
            default:
                return false;
        }
    }

    /**
     * Copies only the resource keys accepted by isResourceKeyUsed into a name-to-value map and
     * stores it in MasterData. The resource key list must be non-null. A repeated name keeps the
     * last value.
     */
    public void generateHmLableMap() {
        HashMap<String, String> hashMap = new HashMap<>();

        for (ResourceKey key : MasterData.getResourceKeys()) {
            if (isResourceKeyUsed(key.getName())) {
                hashMap.put(key.getName(), key.getValue());
                String message = String.format("%s = %s", key.getName(), key.getValue());
                // Each kept key and value is written to the debug log under the tag label.
                Log.d("label", message);
            }
        }
        MasterData.setLablesNameValueMap(hashMap);
    }

    /**
     * With multi-approver enabled and a user count of 3, it returns 3. A null or zero count, a
     * missing user, or multi-approver disabled all give 1.
     */
    public static int getNumberOfApprovers() {
        if (MasterData.getCompany() != null && MasterData.getCompany().getMultiApproverEnabled()) {
            //number of approvers for user
            if (MasterData.getUser() != null && MasterData.getUser().getNoofApprovers() != null && MasterData.getUser().getNoofApprovers() > 0) {
                return MasterData.getUser().getNoofApprovers();
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * False when no company is loaded.
     */
    public static boolean isMultiApprover() {
        if (MasterData.getCompany() != null && MasterData.getCompany().getMultiApproverEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns one entry per approver level of the user, in the order sortUsersForApprovers left
     * the list. A locally stored approver id replaces the default entry for that level. The user
     * and its approver list must be non-null.
     */
    public static ArrayList<UserApproverMap> getApproverList() {

        ApplicationSettingsSp applicationSettingsSp = new ApplicationSettingsSp();

        ArrayList<UserApproverMap> approvers = new ArrayList<>();
        int i = 0;

        // a locally selected approver for a level overrides the user's default approver
        for (UserApproverMap userApproverMap : MasterData.getUser().getUsersForApprover()) {
            // Levels are numbered from 1. Only levels 1 to 6 have stored overrides, so a seventh
            // or later level always keeps its default entry.
            i = i + 1;
            Long approverId = null;

            switch (i) {
                case 1:
                    if (applicationSettingsSp.getApprover() != null) {
                        // The stored value must parse as a long. Any other text throws
                        // NumberFormatException out of this method.
                        approverId = Long.parseLong(applicationSettingsSp.getApprover());
                    }
                    break;
                case 2:
                    if (applicationSettingsSp.getApprover2() != null) {
                        approverId = Long.parseLong(applicationSettingsSp.getApprover2());
                    }
                    break;
                case 3:
                    if (applicationSettingsSp.getApprover3() != null) {
                        approverId = Long.parseLong(applicationSettingsSp.getApprover3());
                    }
                    break;
                case 4:
                    if (applicationSettingsSp.getApprover4() != null) {
                        approverId = Long.parseLong(applicationSettingsSp.getApprover4());
                    }
                    break;
                case 5:
                    if (applicationSettingsSp.getApprover5() != null) {
                        approverId = Long.parseLong(applicationSettingsSp.getApprover5());
                    }
                    break;
                case 6:
                    if (applicationSettingsSp.getApprover6() != null) {
                        approverId = Long.parseLong(applicationSettingsSp.getApprover6());
                    }
                    break;
            }

            // The replacement entry carries only a new User with the stored id. For example, with
            // a stored first approver 42 and no second, the result is a map for user 42 followed
            // by the user's own second-level map.
            if (approverId != null) {
                User approver = new User();
                approver.setId(approverId);
                UserApproverMap map = new UserApproverMap();
                map.setApprover(approver);
                approvers.add(map);
            } else {
                approvers.add(userApproverMap);
            }
        }
        return approvers;
    }

    /**
     * Defaults to true when no company is loaded or its flag is null, and otherwise returns the
     * flag.
     */
    public static Boolean isDistanceVerification() {
        return (MasterData.getCompany() == null ||
                MasterData.getCompany().getDistanceVerification() == null
                || MasterData.getCompany().getDistanceVerification());
    }

    /**
     * Same defaulting rule for the lock flag: missing company or null flag gives true.
     */
    public static Boolean isLockDistanceVerificationEnabled() {
        return (MasterData.getCompany() == null ||
                MasterData.getCompany().getLockDistanceVerification() == null
                || MasterData.getCompany().getLockDistanceVerification());
    }

    /**
     * Maps category id to the string form of its per diem flag, leaving out categories without
     * one.
     */
    private HashMap<String, String> generateHmCategoriesPerDiemCheck() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getCategories() != null) {
            for (Category category : MasterData.getCategories()) {
                if (category.getPerdiem() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getPerdiem().toString());
                }
            }
        }
        return hashMap;
    }

    /**
     * Per diem flags for the all-categories list, built the same way.
     */
    private HashMap<String, String> generateHmAllCategoriesPerDiemCheck() {
        HashMap<String, String> hashMap = new LinkedHashMap<>();

        if (MasterData.getAllCategories() != null) {
            for (Category category : MasterData.getAllCategories()) {
                if (category.getPerdiem() != null && category.getId() != null) {
                    hashMap.put(category.getId().toString(), category.getPerdiem().toString());
                }
            }
        }
        return hashMap;
    }

    private void generateHmCategoriesPerDiemCheckCall() {
        MasterData.setCategoriesPerDiemCheck(generateHmCategoriesPerDiemCheck());
    }

    private void generateHmAllCategoriesPerDiemCheckCall() {
        MasterData.setAllCategoriesPerDiemCheck(generateHmAllCategoriesPerDiemCheck());
    }

    /**
     * Only primary records with a non-empty two-letter code are kept, so each code points to one
     * country. If two primary records share a code, the later one wins.
     */
    private void populateCountriesByISOCode() {
        List<Country> countries = MasterData.getCountries();

        HashMap<String, Country> countriesByISOCode = new HashMap<>();

        for (Country country : countries) {

            String isoCode = country.getIso2Code();
            if (isoCode != null && !isoCode.isEmpty() && country.getPrimaryRecord()) {
                countriesByISOCode.put(isoCode, country);
            }
        }

        MasterData.setCountriesByISOCode(countriesByISOCode);
    }

    /**
     * Includes every country, disabled ones too, keyed by its numeric id.
     */
    private void populateCountriesById() {
        List<Country> countries = MasterData.getCountries();

        HashMap<Long, Country> countriesById = new HashMap<>();

        for (Country country : countries) {
            countriesById.put(country.getId(), country);
        }

        MasterData.setCountriesById(countriesById);
    }

    /**
     * Currency ids are strings elsewhere, so each must parse as a long here. A non-numeric id
     * throws, and the constructor's catch then logs it.
     */
    private void populateCurrenciesById() {
        List<Currency> currencies = MasterData.getCurrencies();

        HashMap<Long, Currency> currenciesById = new HashMap<>();

        for (Currency currency : currencies) {
            currenciesById.put(Long.valueOf(currency.getId()), currency);
        }

        MasterData.setCurrenciesById(currenciesById);
    }
}
