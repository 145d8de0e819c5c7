/*
 * Keeps the app's master data in static fields shared by every caller in the process: the current
 * user and company, reference lists such as categories, vendors, clients, currencies, cost
 * centers, VAT rates, countries and labels, and the lookup maps and string arrays built from them.
 * Most members are plain static getters and setters. The setters for category, vendor and client
 * lists sort those lists in place before storing them. Rail stations and airports are loaded
 * lazily from bundled JSON assets on first request, and each load fills a list and a name-keyed
 * map together. The category-id and vehicle-id maps are derived indexes that stay as they are
 * until their setter or reset method runs.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import android.app.Activity;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterData {

	/**
	 * Claim status text keyed by a Long status id; it starts as an empty map, so the getter
	 * returns a usable map even before anything is loaded.
	 */
	public static HashMap<Long, String> allClaimStatus = new HashMap<Long, String>();

	public static User user;

	public static Company company;

	/**
	 * A boxed Boolean that stays null until the setter runs, so callers that unbox it must handle
	 * the unset case.
	 */
	private static Boolean visionAnalysisEnabled;

	private static String bingUserAgentForAndroid;
	
	public static List<Country> countries;

	public static List<ResourceKey> resourceKeys;

	public static List<Category> categories;

	public static List<Category> allCategories;

	public static List<Category> categoriesFiltered;

	public static List<Vendor> vendors;

	public static List<Client> clients;

	public static List<Currency> currencies;

	public static List<CostCenter> costCenters;

	public static List<VatRate> vatRates;

	public static List<Label> label;

	/**
	 * Private so that it changes only through setVehicleSizeAndFuels, which rebuilds
	 * vehicleSizeAndFuelsIdMap in the same call and keeps the list and the id index in step.
	 */
	private static List<VehicleSizeAndFuel> vehicleSizeAndFuels;

	public static Currency baseCurrency;

	public static Currency defaultCurrency;

	/**
	 * Every String-to-String map from here on starts as an empty HashMap, so its getter never
	 * returns null unless a setter stores null. The setters swap the whole reference and do not
	 * copy entries, so a caller still holding the old map keeps seeing the old data.
	 */
	public static HashMap<String, String> categoriesNameId = new HashMap<String, String>();

	public static HashMap<String, String> categoriesKeyId = new HashMap<String, String>();

	public static HashMap<String, String> categoriesPositionId = new HashMap<String, String>();

	public static HashMap<String, String> categoriesFilteredPositionId = new HashMap<String, String>();

	public static HashMap<String, String> categoriesTravelCheck = new HashMap<String, String>();

	public static HashMap<String, String> categoriesTravelAndMileageCheck = new HashMap<String, String>();

	public static HashMap<String, String> categoriesPerDiemCheck = new HashMap<String, String>();

	/**
	 * The "allCategories" maps mirror the "categories" maps above but are a separate set with
	 * their own setters; filling one set leaves the other unchanged.
	 */
	public static HashMap<String, String> allCategoriesNameId = new HashMap<String, String>();

	public static HashMap<String, String> allCategoriesKeyId = new HashMap<String, String>();

	public static HashMap<String, String> allCategoriesPositionId = new HashMap<String, String>();

	public static HashMap<String, String> allCategoriesFilteredPositionId = new HashMap<String, String>();

	public static HashMap<String, String> allCategoriesTravelCheck = new HashMap<String, String>();

	public static HashMap<String, String> allCategoriesTravelAndMileageCheck = new HashMap<String, String>();

	public static HashMap<String, String> allCategoriesPerDiemCheck = new HashMap<String, String>();

	/**
	 * Lazily built index from category id text to Category, filled from allCategories by
	 * getAllCategoryIdMAp; null means the index has not been built yet.
	 */
	private static HashMap<String, Category> allCategoryIdMAp = null;

	public static HashMap<String, String> labelsValue = new HashMap<String, String>();

	public static HashMap<String, String> currenciesNameId = new HashMap<String, String>();

	public static HashMap<String, String> currencyCode = new HashMap<String, String>();

	public static HashMap<String, String> vendorsNameId = new HashMap<String, String>();

	public static HashMap<String, String> clientsNameId = new HashMap<String, String>();

	public static HashMap<String, String> subClientsNameId = new HashMap<String, String>();

	public static HashMap<String, String> subVendorsNameId = new HashMap<String, String>();

	public static HashMap<String, String> clientApproversNameId = new HashMap<String, String>();

	public static HashMap<String, String> clientAccountsClerkNameId = new HashMap<String, String>();

	public static HashMap<String, String> costCentersIdName = new HashMap<String, String>();

	public static HashMap<String, String> approversIdName = new HashMap<String, String>();

	public static HashMap<String, String> accountsClerksIdName = new HashMap<String, String>();

	public static HashMap<String, String> countriesIdName = new HashMap<String, String>();

	public static HashMap<String, Country> countriesByISOCode = new HashMap<String, Country>();

	public static HashMap<Long, Country> countriesById = new HashMap<Long, Country>();

	public static HashMap<Long, Currency> currenciesById = new HashMap<Long, Currency>();

	public static HashMap<String, String> vatratesIdName = new HashMap<String, String>();

	public static HashMap<String, String> lablesNameValueMap = new HashMap<String, String>();

	/**
	 * The position arrays hold decimal index strings. getCategoryPositionsFiltered parses each
	 * entry of categoryPositionsFiltered and uses it as an index into categoriesFiltered, so those
	 * two must be set from the same data.
	 */
	public static String[] categoryPositions;

	/**
	 * Holds the result of the most recent filtered call to getCategoryPositionsFiltered;
	 * clearCategoryFilter sets it back to null.
	 */
	private static String[] categoryPositionsFilteredList = null;

	public static String[] categoryPositionsFiltered;

	public static String[] categoryTravelAndMileagePositions;

	public static String[] currencyNames;

	public static String[] vendorNames;

	public static String[] clientNames;

	public static String[] costCenterNames;

	public static String[] countryNames;

	public static String[] allCategoryPositions;

	public static String[] allCategoryPositionsFiltered;

	public static String[] allCategoryTravelAndMileagePositions;

	public static List<Category> allCategoriesFiltered;

	/**
	 * Flag that callers set once master data has been read; it is public, so it can also be
	 * written directly without the setter.
	 */
	public static boolean isMasterDataParsed = false;

	public static boolean isReceiptsRefresh = false;

	/**
	 * The rail-station and airport lists and their name maps load lazily. A null list means the
	 * asset has not been read yet, and each list is assigned in the same step as its map.
	 */
	private static List<RailStation> railStations;

	private static Map<String, RailStation> railStationNameMap;

	private static List<Airport> airports;

	private static Map<String, Airport> airportDisplayNameMap;

	private static Map<String, VehicleSizeAndFuel> vehicleSizeAndFuelsIdMap;
	
	public static User getUser() {
		return user;
	}

	public static void setUser(User user) {
		MasterData.user = user;
	}

	public static Company getCompany() {
		return company;
	}

	public static void setCompany(Company company) {
		MasterData.company = company;
	}

	public static List<Label> getLabel() {
		return label;
	}

	public static void setLabel(List<Label> label) {
		MasterData.label = label;
	}

	public static List<ResourceKey> getResourceKeys() {
		return resourceKeys;
	}

	public static void setResourceKeys(List<ResourceKey> resourceKeys) {
		MasterData.resourceKeys = resourceKeys;
	}

	public static List<Category> getCategories() {
		return categories;
	}

	/**
	 * Sorts the caller's list in place using Category's natural ordering before storing the same
	 * reference. A null list is stored as is and no sort is attempted.
	 */
	public static void setCategories(List<Category> categories) {
		if (categories != null)
			Collections.sort(categories);
		MasterData.categories = categories;
	}

	public static List<Category> getAllCategories() {
		return allCategories;
	}

	public static void setAllCategories(List<Category> allCategories) {
		if (allCategories != null)
			Collections.sort(allCategories);
		MasterData.allCategories = allCategories;
	}

	public static List<Category> getCategoriesFiltered() {
		return categoriesFiltered;
	}

	public static void setCategoriesFiltered(List<Category> categoriesFiltered) {
		if (categoriesFiltered != null)
			Collections.sort(categoriesFiltered);
		MasterData.categoriesFiltered = categoriesFiltered;
	}

	public static List<Vendor> getVendors() {
		return vendors;
	}

	/**
	 * Sorts the top-level vendors, then each vendor's sub-vendor list when it is non-null and
	 * non-empty. Only one level of nesting is sorted, and the sorted sub-list is set back on its
	 * vendor.
	 */
	public static void setVendors(List<Vendor> vendors) {
		if (vendors != null) {
			Collections.sort(vendors);
			for (Vendor vendor : vendors) {
				if (vendor.getSubVendors() != null && !vendor.getSubVendors().isEmpty()) {
					List<Vendor> subvendors = vendor.getSubVendors();
					Collections.sort(subvendors);
					vendor.setSubVendors(subvendors);
				}
			}
		}

		MasterData.vendors = vendors;
	}

	public static List<Client> getClients() {
		return clients;
	}

	/**
	 * Same sort as setVendors, but the sub-client list is sorted in place through the reference
	 * getSubClients returns and is not set back on the client.
	 */
	public static void setClients(List<Client> clients) {
		if (clients != null) {
			Collections.sort(clients);
			for (Client client : clients) {
				if (client.getSubClients() != null && !client.getSubClients().isEmpty()) {
					Collections.sort(client.getSubClients());
				}
			}
		}
		MasterData.clients = clients;
	}

	public static List<Currency> getCurrencies() {
		return currencies;
	}

	public static void setCurrencies(List<Currency> currencies) {
		MasterData.currencies = currencies;
	}

	public static List<CostCenter> getCostCenters() {
		return costCenters;
	}

	public static void setCostCenters(List<CostCenter> costCenters) {
		MasterData.costCenters = costCenters;
	}

	public static List<Country> getCountries() {
		return countries;
	}

	public static void setCountries(List<Country> countries) {
		MasterData.countries = countries;
	}

	public static List<VatRate> getVatRates() {
		return vatRates;
	}

	public static void setVatRates(List<VatRate> vatRates) {
		MasterData.vatRates = vatRates;
	}

	public static Currency getBaseCurrency() {
		return baseCurrency;
	}

	public static void setBaseCurrency(Currency baseCurrency) {
		MasterData.baseCurrency = baseCurrency;
	}

	public static Currency getDefaultCurrency() {
		return defaultCurrency;
	}

	public static void setDefaultCurrency(Currency defaultCurrency) {
		MasterData.defaultCurrency = defaultCurrency;
	}

	public static boolean isMasterDataParsed() {
		return isMasterDataParsed;
	}

	public static void setMasterDataParsed(boolean isMasterDataParsed) {
		MasterData.isMasterDataParsed = isMasterDataParsed;
	}

	public static boolean isReceiptsRefresh() {
		return isReceiptsRefresh;
	}

	public static void setReceiptsRefresh(boolean isReceiptsRefresh) {
		MasterData.isReceiptsRefresh = isReceiptsRefresh;
	}

	public static HashMap<String, String> getCategoriesNameId() {
		return categoriesNameId;
	}

	/**
	 * The setters below replace the stored map wholesale; none of them merge new entries into the
	 * existing map.
	 */
	public static void setCategoriesNameId(HashMap<String, String> categoriesNameId) {
		MasterData.categoriesNameId = categoriesNameId;
	}

	public static HashMap<String, String> getCategoriesKeyId() {
		return categoriesKeyId;
	}

	public static void setCategoriesKeyId(HashMap<String, String> categoriesKeyId) {
		MasterData.categoriesKeyId = categoriesKeyId;
	}

	public static HashMap<String, String> getCategoriesPositionId() {
		return categoriesPositionId;
	}

	public static void setCategoriesPositionId(HashMap<String, String> categoriesPositionId) {
		MasterData.categoriesPositionId = categoriesPositionId;
	}

	public static HashMap<String, String> getCategoriesFilteredPositionId() {
		return categoriesFilteredPositionId;
	}

	public static void setCategoriesFilteredPositionId(HashMap<String, String> categoriesFilteredPositionId) {
		MasterData.categoriesFilteredPositionId = categoriesFilteredPositionId;
	}

	public static HashMap<String, String> getCategoriesTravelCheck() {
		return categoriesTravelCheck;
	}

	public static void setCategoriesTravelCheck(HashMap<String, String> categoriesTravelCheck) {
		MasterData.categoriesTravelCheck = categoriesTravelCheck;
	}

	public static HashMap<String, String> getCategoriesTravelAndMileageCheck() {
		return categoriesTravelAndMileageCheck;
	}

	public static void setCategoriesTravelAndMileageCheck(HashMap<String, String> categoriesTravelAndMileageCheck) {
		MasterData.categoriesTravelAndMileageCheck = categoriesTravelAndMileageCheck;
	}

	public static HashMap<String, String> getAllCategoriesNameId() {
		return allCategoriesNameId;
	}

	public static void setAllCategoriesNameId(HashMap<String, String> allCategoriesNameId) {
		MasterData.allCategoriesNameId = allCategoriesNameId;
	}

	public static HashMap<String, String> getAllCategoriesKeyId() {
		return allCategoriesKeyId;
	}

	public static void setAllCategoriesKeyId(HashMap<String, String> allCategoriesKeyId) {
		MasterData.allCategoriesKeyId = allCategoriesKeyId;
	}

	public static HashMap<String, String> getAllCategoriesPositionId() {
		return allCategoriesPositionId;
	}

	public static void setAllCategoriesPositionId(HashMap<String, String> allCategoriesPositionId) {
		MasterData.allCategoriesPositionId = allCategoriesPositionId;
	}

	public static HashMap<String, String> getAllCategoriesFilteredPositionId() {
		return allCategoriesFilteredPositionId;
	}

	public static void setAllCategoriesFilteredPositionId(HashMap<String, String> allCategoriesFilteredPositionId) {
		MasterData.allCategoriesFilteredPositionId = allCategoriesFilteredPositionId;
	}

	public static HashMap<String, String> getAllCategoriesTravelCheck() {
		return allCategoriesTravelCheck;
	}

	public static void setAllCategoriesTravelCheck(HashMap<String, String> allCategoriesTravelCheck) {
		MasterData.allCategoriesTravelCheck = allCategoriesTravelCheck;
	}

	public static HashMap<String, String> getAllCategoriesTravelAndMileageCheck() {
		return allCategoriesTravelAndMileageCheck;
	}

	public static void setAllCategoriesTravelAndMileageCheck(HashMap<String, String> allCategoriesTravelAndMileageCheck) {
		MasterData.allCategoriesTravelAndMileageCheck = allCategoriesTravelAndMileageCheck;
	}

	public static HashMap<String, String> getLabelsValue() {
		return labelsValue;
	}

	public static void setLabelsValue(HashMap<String, String> labelsValue) {
		MasterData.labelsValue = labelsValue;
	}

	public static HashMap<String, String> getCurrenciesNameId() {
		return currenciesNameId;
	}

	public static void setCurrenciesNameId(HashMap<String, String> currenciesNameId) {
		MasterData.currenciesNameId = currenciesNameId;
	}

	public static HashMap<String, String> getCurrencyCode() {
		return currencyCode;
	}

	public static void setCurrencyCode(HashMap<String, String> currencyCode) {
		MasterData.currencyCode = currencyCode;
	}

	public static HashMap<String, String> getVendorsNameId() {
		return vendorsNameId;
	}

	public static void setVendorsNameId(HashMap<String, String> vendorsNameId) {
		MasterData.vendorsNameId = vendorsNameId;
	}

	public static HashMap<String, String> getSubVendorsNameId() {
		return subVendorsNameId;
	}

	public static void setSubVendorsNameId(HashMap<String, String> subVendorsNameId) {
		MasterData.subVendorsNameId = subVendorsNameId;
	}

	public static HashMap<String, String> getClientsNameId() {
		return clientsNameId;
	}

	public static void setClientsNameId(HashMap<String, String> clientsNameId) {
		MasterData.clientsNameId = clientsNameId;
	}

	public static HashMap<String, String> getSubClientsNameId() {
		return subClientsNameId;
	}

	public static void setSubClientsNameId(HashMap<String, String> subClientsNameId) {
		MasterData.subClientsNameId = subClientsNameId;
	}

	public static HashMap<String, String> getClientApproversNameId() {
		return clientApproversNameId;
	}

	public static void setClientApproversNameId(HashMap<String, String> clientApproversNameId) {
		MasterData.clientApproversNameId = clientApproversNameId;
	}

	public static HashMap<String, String> getClientAccountsClerkNameId() {
		return clientAccountsClerkNameId;
	}

	public static void setClientAccountsClerkNameId(HashMap<String, String> clientAccountsClerkNameId) {
		MasterData.clientAccountsClerkNameId = clientAccountsClerkNameId;
	}

	public static HashMap<String, String> getCostCentersIdName() {
		return costCentersIdName;
	}

	public static void setCostCentersIdName(HashMap<String, String> costCentersIdName) {
		MasterData.costCentersIdName = costCentersIdName;
	}

	public static HashMap<String, String> getApproversIdName() {
		return approversIdName;
	}

	public static void setApproversIdName(HashMap<String, String> approversIdName) {
		MasterData.approversIdName = approversIdName;
	}

	public static HashMap<String, String> getAccountsClerksIdName() {
		return accountsClerksIdName;
	}

	public static void setAccountsClerksIdName(HashMap<String, String> accountsClerksIdName) {
		MasterData.accountsClerksIdName = accountsClerksIdName;
	}

	public static HashMap<String, String> getCountriesIdName() {
		return countriesIdName;
	}

	public static void setCountriesIdName(HashMap<String, String> countriesIdName) {
		MasterData.countriesIdName = countriesIdName;
	}

	public static HashMap<String, String> getVatratesIdName() {
		return vatratesIdName;
	}

	public static void setVatratesIdName(HashMap<String, String> vatratesIdName) {
		MasterData.vatratesIdName = vatratesIdName;
	}

	public static HashMap<String, String> getLablesNameValueMap() {
		return lablesNameValueMap;
	}

	public static void setLablesNameValueMap(HashMap<String, String> lablesNameValueMap) {
		MasterData.lablesNameValueMap = lablesNameValueMap;
	}

	public static String[] getCategoryPositions() {
		return categoryPositions;
	}

	public static void setCategoryPositions(String[] categoryPositions) {
		MasterData.categoryPositions = categoryPositions;
	}

	/**
	 * Resets only the cached filtered result. categoryPositionsFiltered and categoriesFiltered are
	 * left as they are.
	 */
	public static void clearCategoryFilter() {
		MasterData.categoryPositionsFilteredList = null;
	}

	/**
	 * With no filter, the stored array is returned unchanged. Otherwise each position string is
	 * parsed to an int, the Category at that index in categoriesFiltered is checked with
	 * filter.allow, and the positions it accepts are kept in their original order. For example,
	 * with positions {"0","2","5"} and a filter that accepts only categories 0 and 5, the result
	 * is {"0","5"}.
	 */
	public static String[] getCategoryPositionsFiltered(ICategoryFilter filter) {
		if (filter == null) {
			return categoryPositionsFiltered;
		} else {
			List<String> list = new ArrayList<String>();
			for (String position : MasterData.categoryPositionsFiltered) {
				Integer i = null;
				try {
					// A non-numeric entry is logged and then skipped, because i stays null; it
					// never reaches the index lookup.
					i = Integer.parseInt(position);
				} catch (NumberFormatException e) {
					ErrorLogger.log(e, "Category spinner adapter number format error");
				}
				if (i != null) {
					// Each parsed position must be a valid index into getCategoriesFiltered(). The
					// list is sorted when it is set, so positions have to be built against that
					// sorted order.
					Category category = MasterData.getCategoriesFiltered().get(i);
					if (filter.allow(category)) {
						list.add(position);
					}
				}
			}
			// The filtered array is cached in categoryPositionsFilteredList and returned in the
			// same expression. If no position passes, the result is an empty array rather than
			// null.
			return MasterData.categoryPositionsFilteredList = list.toArray(new String[0]);
		}
	}

	public static void setCategoryPositionsFiltered(String[] categoryPositionsFiltered) {
		MasterData.categoryPositionsFiltered = categoryPositionsFiltered;
	}

	public static String[] getCategoryTravelAndMileagePositions() {
		return categoryTravelAndMileagePositions;
	}

	public static void setCategoryTravelAndMileagePositions(String[] categoryTravelAndMileagePositions) {
		MasterData.categoryTravelAndMileagePositions = categoryTravelAndMileagePositions;
	}

	public static String[] getCurrencyNames() {
		return currencyNames;
	}

	public static void setCurrencyNames(String[] currencyNames) {
		MasterData.currencyNames = currencyNames;
	}

	public static String[] getVendorNames() {
		return vendorNames;
	}

	public static void setVendorNames(String[] vendorNames) {
		MasterData.vendorNames = vendorNames;
	}

	public static String[] getClientNames() {
		return clientNames;
	}

	public static void setClientNames(String[] clientNames) {
		MasterData.clientNames = clientNames;
	}

	public static String[] getCostCenterNames() {
		return costCenterNames;
	}

	public static void setCostCenterNames(String[] costCenterNames) {
		MasterData.costCenterNames = costCenterNames;
	}

	public static String[] getCountryNames() {
		return countryNames;
	}

	public static void setCountryNames(String[] countryNames) {
		MasterData.countryNames = countryNames;
	}

	public static String[] getAllCategoryPositions() {
		return allCategoryPositions;
	}

	public static void setAllCategoryPositions(String[] allCategoryPositions) {
		MasterData.allCategoryPositions = allCategoryPositions;
	}

	public static String[] getAllCategoryPositionsFiltered() {
		return allCategoryPositionsFiltered;
	}

	public static void setAllCategoryPositionsFiltered(String[] allCategoryPositionsFiltered) {
		MasterData.allCategoryPositionsFiltered = allCategoryPositionsFiltered;
	}

	public static String[] getAllCategoryTravelAndMileagePositions() {
		return allCategoryTravelAndMileagePositions;
	}

	public static void setAllCategoryTravelAndMileagePositions(String[] allCategoryTravelAndMileagePositions) {
		MasterData.allCategoryTravelAndMileagePositions = allCategoryTravelAndMileagePositions;
	}

	public static List<Category> getAllCategoriesFiltered() {
		return allCategoriesFiltered;
	}

	/**
	 * Sorts in place like the other category setters, so the caller's list is reordered.
	 */
	public static void setAllCategoriesFiltered(List<Category> allCategoriesFiltered) {
		if (allCategoriesFiltered != null)
			Collections.sort(allCategoriesFiltered);
		MasterData.allCategoriesFiltered = allCategoriesFiltered;
	}

	public static List<VehicleSizeAndFuel> getVehicleSizeAndFuels() {
		return vehicleSizeAndFuels;
	}

	/**
	 * Rebuilds the id index from scratch on every call, keyed by the id's toString; for example,
	 * an id of 7 is stored under "7". A null list leaves an empty index, and duplicate ids keep
	 * the last entry.
	 */
	public static void setVehicleSizeAndFuels(List<VehicleSizeAndFuel> vehicleSizeAndFuels) {
		MasterData.vehicleSizeAndFuelsIdMap = new HashMap<String, VehicleSizeAndFuel>();
		if (vehicleSizeAndFuels != null) {
			for (VehicleSizeAndFuel vf : vehicleSizeAndFuels) {
				MasterData.vehicleSizeAndFuelsIdMap.put(vf.getId().toString(), vf);
			}
		}
		MasterData.vehicleSizeAndFuels = vehicleSizeAndFuels;
	}

	/**
	 * Looks up by the same string form the setter used as the key and returns null for an unknown
	 * id. The index exists only after setVehicleSizeAndFuels has been called at least once.
	 */
	public static VehicleSizeAndFuel getVehicleSizeAndFuelById(String id) {
		if (MasterData.vehicleSizeAndFuelsIdMap.containsKey(id)) {
			return MasterData.vehicleSizeAndFuelsIdMap.get(id);
		} else {
			return null;
		}
	}


	
	/**
	 * The list and name map are created before parsing begins. If a JSONException stops the loop
	 * partway, the entries read so far stay, and the list is no longer null, so the asset is not
	 * read again on later calls.
	 */
	public static List<RailStation> getRailStations(Activity activity) {
		if (MasterData.railStations == null) {
			try {
				MasterData.railStations = new ArrayList<RailStation>();
				MasterData.railStationNameMap = new HashMap<String, RailStation>();
				String loadJSONFromAsset = loadJSONFromAsset(activity, "railwaycodes.json");
				JSONArray array = new JSONArray(loadJSONFromAsset);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					RailStation railStation = new RailStation();
					railStation.setId(jsonObject.getInt("id"));
					railStation.setStationName(jsonObject.getString("stationName"));
					railStation.setCounty(jsonObject.getString("country"));
					// Keyed by station name. Two stations with the same name both stay in the
					// list, but the map keeps only the later one.
					MasterData.railStationNameMap.put(railStation.getStationName(), railStation);
					MasterData.railStations.add(railStation);
				}
			} catch (JSONException e) {
				ErrorLogger.log(e, "Master load json rail stations error");
			}

		}
		return MasterData.railStations;
	}

	/**
	 * Both fields are assigned together inside getRailStations, so a null map means nothing has
	 * loaded yet, and triggering that method fills it.
	 */
	public static Map<String, RailStation> getRailStationNameMap(Activity activity) {
		if (MasterData.railStationNameMap == null) {
			getRailStations(activity);
		}
		return MasterData.railStationNameMap;
	}


	/**
	 * Works the same way as getRailStations, but reads the airport asset and also keeps each
	 * entry's IATA code.
	 */
	public static List<Airport> getAirports(Activity activity) {
		if (MasterData.airports == null) {
			try {
				MasterData.airports = new ArrayList<Airport>();
				MasterData.airportDisplayNameMap = new HashMap<String, Airport>();
				String loadJSONFromAsset = loadJSONFromAsset(activity, "iatacodes.json");
				JSONArray array = new JSONArray(loadJSONFromAsset);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					Airport airport = new Airport();
					airport.setId(jsonObject.getInt("id"));
					airport.setAirportName(jsonObject.getString("airportName"));
					airport.setCountry(jsonObject.getString("country"));
					airport.setIataCode(jsonObject.getString("iataCode"));
					// Keyed by airport name; with duplicate names the map holds the last one read,
					// while the list holds all of them.
					MasterData.airportDisplayNameMap.put(airport.getAirportName(), airport);
					MasterData.airports.add(airport);
				}
			} catch (JSONException e) {
				ErrorLogger.log(e, "Master load json rail stations error");
			}

		}
		return MasterData.airports;
	}

	/**
	 * Loads airports on demand when the map is still null, in the same way getRailStationNameMap
	 * loads rail stations.
	 */
	public static Map<String, Airport> getAirportDisplayNameMap(Activity activity) {
		if (MasterData.airportDisplayNameMap == null) {
			getAirports(activity);
		}
		return MasterData.airportDisplayNameMap;
	}

	/**
	 * Returns the whole asset as a UTF-8 string. It returns null after logging when the asset
	 * cannot be opened or read, and callers then pass that result on to the JSON parser.
	 */
	private static String loadJSONFromAsset(Activity activity, String filename) {
		String json = null;
		try {
			InputStream is = activity.getAssets().open(filename);
			// The stream is read in chunks until its end, so the whole file is collected.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			// The bytes are decoded only after the whole file is collected, so a multi-byte UTF-8
			// character is never split across two read chunks.
			json = new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			ErrorLogger.log(e, "Master parse json asset " + filename + " error");
			return null;
		}
		return json;
	}

	/**
	 * The per-diem maps follow the same pattern as the other category maps: an initial empty map
	 * and a reference-swapping setter.
	 */
	public static HashMap<String, String> getCategoriesPerDiemCheck() {
		return categoriesPerDiemCheck;
	}

	public static void setCategoriesPerDiemCheck(HashMap<String, String> categoriesPerDiemCheck) {
		MasterData.categoriesPerDiemCheck = categoriesPerDiemCheck;
	}

	public static HashMap<String, String> getAllCategoriesPerDiemCheck() {
		return allCategoriesPerDiemCheck;
	}

	public static void setAllCategoriesPerDiemCheck(HashMap<String, String> allCategoriesPerDiemCheck) {
		MasterData.allCategoriesPerDiemCheck = allCategoriesPerDiemCheck;
	}

	/**
	 * Returns the live map itself, so changes made through the returned map show up for every
	 * caller.
	 */
	public static HashMap<Long, String> getAllClaimStatus() {
		return allClaimStatus;
	}

	public static void setAllClaimStatus(HashMap<Long, String> allClaimStatus) {
		MasterData.allClaimStatus = allClaimStatus;
	}

	/**
	 * May return null when the value was never set.
	 */
	public static Boolean getVisionAnalysisEnabled() {
		return visionAnalysisEnabled;
	}

	public static void setVisionAnalysisEnabled(Boolean visionAnalysisEnabled) {
		MasterData.visionAnalysisEnabled = visionAnalysisEnabled;
	}

	public static String getBingUserAgentForAndroid() {
		return bingUserAgentForAndroid;
	}

	public static void setBingUserAgentForAndroid(String bingUserAgentForAndroid) {
		MasterData.bingUserAgentForAndroid = bingUserAgentForAndroid;
	}

	/**
	 * Country lookups by ISO code and by id are separate maps; filling one does not fill the
	 * other, so each needs its own setter call.
	 */
	public static HashMap<String, Country> getCountriesByISOCode() {
		return countriesByISOCode;
	}

	public static void setCountriesByISOCode(HashMap<String, Country> countriesByISOCode) {
		MasterData.countriesByISOCode = countriesByISOCode;
	}

	public static HashMap<Long, Country> getCountriesById() {
		return countriesById;
	}

	public static void setCountriesById(HashMap<Long, Country> countriesById) {
		MasterData.countriesById = countriesById;
	}

	/**
	 * Currency lookup keyed by Long id, kept apart from currenciesNameId, which maps String to
	 * String.
	 */
	public static HashMap<Long, Currency> getCurrenciesById() {
		return currenciesById;
	}

	public static void setCurrenciesById(HashMap<Long, Currency> currenciesById) {
		MasterData.currenciesById = currenciesById;
	}

	/**
	 * Returns true only when the error matches one of the two listed codes and the company's
	 * restrict-claim-to-payment-type flag is present and false. A null error, any other code, a
	 * null flag or a true flag all give false. Whenever the code matches, company must already be
	 * set.
	 */
	public static boolean wantRefreshForErrorCode(String error) {
		if (error != null) {
			if ((error.equals("EX-CL-1070") || error.equals("EX-CL-1073"))) {
				if (MasterData.company.getRestrictClaimToPaymentType() != null && !MasterData.company.getRestrictClaimToPaymentType()) {
					return true;
				}
			}
		}
		return false;
	}

	public static String getDistanceTypeName() {
		// A missing company or a null unit type both lead to the empty-string result below.
		Integer type = MasterData.company!=null?MasterData.company.getDistanceUnitType():null;
		String result = "";
		if (type != null) {
			// Integer.equals compares by value, so any non-null type other than the kilometre
			// constant, including unexpected values, produces "miles".
			if (type.equals(Constants.DISTANCEUNITTYPE_KM)) {
				result = "km";
			} else {
				result = "miles";
			}
		}
		return result;
	}

	/**
	 * The index is built once from allCategories and keyed by the id's toString. If allCategories
	 * is null or empty, an empty map is cached, and it is not rebuilt after setAllCategories until
	 * resetCategoryIdMap is called.
	 */
	public static HashMap<String, Category> getAllCategoryIdMAp() {
		if (MasterData.allCategoryIdMAp == null) {
			MasterData.allCategoryIdMAp = new HashMap<String, Category>();
			if (MasterData.allCategories != null && MasterData.allCategories.size() > 0) {
				for (Category category : MasterData.allCategories) {
					MasterData.allCategoryIdMAp.put(category.getId().toString(), category);
				}
			}
		}
		return MasterData.allCategoryIdMAp;
	}

	/**
	 * Setting the cache to null makes the next getAllCategoryIdMAp call rebuild it from the
	 * current allCategories.
	 */
	public static void resetCategoryIdMap() {
		MasterData.allCategoryIdMAp = null;
	}
}
