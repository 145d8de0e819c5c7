package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

import java.util.Iterator;
import java.util.List;

/**
 * This is Category dao class, who is handling the operations of Category. To make the communication
 * with the classes of the corresponding MApp. This class is the helper of Category MApp.
 */
public class CategoryDao {

    /**
     * Just to avoid the typographical mistakes. Names of the String headers of a category, e.g "name"
     */
    private enum enumCategoryHeaderString {
        /**
         * Header strings are matched with valueOf, so they must equal a constant name exactly,
         * case included. Any other string throws IllegalArgumentException.
         */
        name
    }

    /**
     * Just to avoid the typographical mistakes. Names of the Boolean headers of a category, e.g "travelandMileage", ...
     */
    private enum enumCategoryHeaderBoolean {
        /**
         * spendLimit and perUnitLabel have no case in getBoolCategoryHeader, so asking for them
         * returns false.
         */
        travelandMileage, travel, fixedVat, perdiem, receiptAvailable, spendLimit, spendLimitPerUnit, perUnitLabel, extraAttendeeDetails, negateCategory
    }

    /**
     * Just to avoid the typographical mistakes. Vat rate sub header of category, e.g "id"
     */
    @SuppressWarnings("unused")
    private enum enumCategorySubHeaderVatRateString {
        id
    }

    /**
     * Just to avoid the typographical mistakes. Country sub header of category, e.g "id"
     */
    @SuppressWarnings("unused")
    private enum enumCategorySubHeaderCountryString {
        id
    }

    /**
     * Get the String Header data from the first category with the given id. This is the helper function of the Category MApp.
     */
    public String getStrCategoryHeader(String _id, String _header) {
        String strHeaderValue = null;
        // Searches all categories only, unlike the other lookups, which can choose the filtered
        // list.
        if (_id != null && _header != null && MasterData.getAllCategories() != null && MasterData.getAllCategories().size() > 0) {
            // valueOf runs only when the id is non-null and the list is non-empty. An unknown
            // header throws here.
            enumCategoryHeaderString header = enumCategoryHeaderString.valueOf(_header);
            for (Category category : MasterData.getAllCategories())
                if (category != null && category.getId() != null && _id.equalsIgnoreCase(category.getId().toString())) {
                    switch (header) {
                        case name:
                            if (category.getName() != null) {
                                strHeaderValue = category.getName();
                            }
                            break;
                        default:
                            break;
                    }
                    // Returns at the first id match, giving null if that category has no name.
                    return strHeaderValue;
                }
        }
        return strHeaderValue;
    }

    /**
     * Get the Boolean Header data from the first category with the given id. This is the helper function of the Category MApp.
     */
    public Boolean getBoolCategoryHeader(String _id, String _header, boolean allCategoriesOfMd) {
        // The result is never null. It is false when nothing matches or inputs are missing.
        Boolean headerValue = false;
        List<Category> _categories = (allCategoriesOfMd ? MasterData.getAllCategories() : MasterData.getCategories());
        if (_id != null && _header != null && _categories != null && _categories.size() > 0) {
            // An unknown header name throws IllegalArgumentException before any category is
            // checked.
            enumCategoryHeaderBoolean header = enumCategoryHeaderBoolean.valueOf(_header);
            for (Category category : _categories)
                if (category != null && category.getId() != null && _id.equalsIgnoreCase(category.getId().toString())) {
                    switch (header) {
                        case travelandMileage:
                            // A null flag counts as false.
                            return !(category.getTravelandMileage() == null || !category.getTravelandMileage());
                        case travel:
                            return !(category.getTravel() == null || !category.getTravel());
                        case fixedVat:
                            return !(category.getFixedVat() == null || !category.getFixedVat());
                        case perdiem:
                            return !(category.getPerdiem() == null || !category.getPerdiem());
                        case receiptAvailable:
                            // receiptAvailable is a string. Only "Y", in any case, counts as true.
                            return !(category.getReceiptAvailable() == null || !category.getReceiptAvailable().equalsIgnoreCase("Y"));
                        case spendLimitPerUnit:
                            return !(category.getSpendLimitPerUnit() == null || !category.getSpendLimitPerUnit());
                        case extraAttendeeDetails:
                            return !(category.getExtraAttendeeDetails() == null || !category.getExtraAttendeeDetails());
                        case negateCategory:
                            return !(category.getNegateCategory() == null || !category.getNegateCategory());
                        default:
                            break;
                    }
                    // Header constants without a case end here and return false at the first
                    // match.
                    return headerValue;
                }
        }
        return headerValue;
    }

    /**
     * Get the vat rate id of the first category with the given id. This is the helper function of the Category MApp.
     */
    public String getStrCategorySubHeaderVatRate(String _id, String _header, boolean allCategoriesOfMd) {
        String strHeaderValue = null;
        List<Category> _categories = (allCategoriesOfMd ? MasterData.getAllCategories() : MasterData.getCategories());
        if (_id != null && _header != null && _categories != null && _categories.size() > 0)
            for (Category category : _categories)
                if (category != null && category.getId() != null && _id.equalsIgnoreCase(category.getId().toString())) {
                    // Only the first matching category is used. The result is null if it has no
                    // vat rate or the rate has no id.
                    if (category.getVatRate() != null && category.getVatRate().getId() != null) {
                        strHeaderValue = category.getVatRate().getId().toString();
                    }
                    return strHeaderValue;
                }
        return strHeaderValue;
    }

    /**
     * Get the country id of the first category with the given id that has a country. This is the helper function of the Category MApp.
     */
    public String getCategoryCountryId(String categoryId, boolean allCategoriesOfMd) {
        String countryId = null;
        List<Category> _categories = (allCategoriesOfMd ? MasterData.getAllCategories() : MasterData.getCategories());
        if (categoryId != null && _categories != null && _categories.size() > 0)
            for (Category category : _categories) {
                // Unlike the other lookups, matches without a country are skipped, and the search
                // continues to later categories with the same id.
                if (category != null && category.getId() != null && categoryId.equalsIgnoreCase(category.getId().toString()))
                    if (category.getCountry() != null) {
                        if (category.getCountry().getId() != null) {
                            countryId = category.getCountry().getId().toString();
                        }
                        // Returns null if the country has no id, without checking later
                        // categories.
                        return countryId;
                    }
            }
        return countryId;
    }

    /**
     * Get the last Category object with the given id from category list. This is the helper function of the Category MApp.
     */
    public Category getCategoryById(String categoryByIds, boolean allCategoriesOfMd) {
        // There is no early return, so the last match wins. A null id matches categories whose id
        // is null.
        Category requiredCategory = null;
        List<Category> _categories = (allCategoriesOfMd ? MasterData.getAllCategories() : MasterData.getCategories());
        if (_categories != null)
            for (Category cat : _categories)
                if (cat != null && (
                        (categoryByIds == null && cat.getId() == null)
                                || (cat.getId() != null && cat.getId().toString().equalsIgnoreCase(categoryByIds))))
                    requiredCategory = cat;
        return requiredCategory;
    }

    /**
     * Get the category spendLimitAmount from category list. This is the helper function of the Category MApp.
     */
    public Double getSpendLimitAmountByCategoryId(String categoryByIds, boolean allCategoriesOfMd) {
        // A null id returns null here rather than looking up a category with a null id.
        if (categoryByIds != null) {
            Category requiredCategory = getCategoryById(categoryByIds, allCategoriesOfMd);
            if (requiredCategory != null && requiredCategory.getSpendLimit() != null)
                return requiredCategory.getSpendLimit();
        }
        return null;
    }

    /**
     * Get the category attendeeOption from category. This is the helper function of the Category MApp.
     */
    public Long getAttendeeOptionByCategoryId(String categoryByIds, boolean allCategoriesOfMd) {
        // A null id is passed through, so a category with a null id can be returned here.
        Category requiredCategory = getCategoryById(categoryByIds, allCategoriesOfMd);
        return requiredCategory != null && requiredCategory.getAttendeeOption() != null ? requiredCategory.getAttendeeOption() : null;
    }
}
