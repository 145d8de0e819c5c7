/*
 * Checks a claim's credit-card items against the category rules and picks which category filter
 * applies to a flow. It also answers per diem and mileage questions from the category maps in
 * MasterData. validateCreditCardItems checks each credit-card item's own category through
 * isCategoryRestricted, then checks its split items, and collects the numbers of rejected items
 * into one message.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.ValidationResult;
import com.tellatec.WebexpensesUI3.rewrite.service.AllowAllCategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimantJourneyCategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.service.CreditCardCategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressCategoryFilter;

import java.util.List;
import java.util.Map;

public class CategoryUtil {

    /**
     * Items whose source is not a credit card are skipped. A null claim or item list gives a
     * failed result with a fixed message. The item's own category is checked first, and its split
     * items are loaded only if that category passes. Rejected item numbers are joined, for example
     * "3, 7", and passed with the claim name as the two arguments of invalidCategoryFormat.
     */
    public static ValidationResult validateCreditCardItems(ClaimDbm claim, List<ClaimItemDbm> claimItems, String invalidCategoryFormat, String itemNumbersPattern) {
        if (claim == null || claimItems == null) {
            return new ValidationResult(false, "The was a problem checking the categories.  Please try again.");
        }

        ICategoryFilter categoryFilter = new CreditCardCategoryFilter();
        StringBuilder itemsRejected = new StringBuilder();

        for (ClaimItemDbm claimItem : claimItems) {
            if (CreditCardUtil.isCreditCardSource(claimItem.getSource())) {
                if (isCategoryRestricted(claimItem.getCategoryId(), categoryFilter)) {
                    appendItemNumber(itemsRejected, claimItem.getItemNumber());
                } else {
                    List<ClaimItemDbm> splitItems = getSplitItemsForClaimItem(claimItem, itemNumbersPattern);
                    if (isSplitCategoryRestricted(splitItems, categoryFilter)) {
                        appendItemNumber(itemsRejected, claimItem.getItemNumber());
                    }
                }
            }
        }

        if (itemsRejected.length() > 0) {
            return new ValidationResult(false, String.format(invalidCategoryFormat, claim.getName(), itemsRejected.toString()));
        }

        return new ValidationResult(true, "");
    }

    /**
     * The first true flag decides, in this order: credit card, claimant submit, save in progress.
     * For example, a credit-card transaction that is also a claimant submit gets
     * CreditCardCategoryFilter, and all flags false gives AllowAllCategoryFilter.
     */
    public static ICategoryFilter getCategoryFilter(boolean isCreditCardTransaction, boolean isClaimantSubmit, boolean isSaveInProgress) {
        if (isCreditCardTransaction) {
            return new CreditCardCategoryFilter();
        }
        if (isClaimantSubmit) {
            return new ClaimantJourneyCategoryFilter();
        }
        if (isSaveInProgress) {
            return new SaveInProgressCategoryFilter();
        }
        return new AllowAllCategoryFilter();
    }

    /**
     * The category id is mapped to a position string, and the category at that position is passed
     * to the filter. An id with no mapping gives a null string, so Integer.parseInt throws
     * NumberFormatException. That error, like any other text that does not parse, is logged, and
     * the category counts as restricted.
     */
    private static boolean isCategoryRestricted(String categoryId, ICategoryFilter categoryFilter) {
        String strPosition = MasterData.getAllCategoriesPositionId().get(categoryId);
        Integer position = null;
        try {
            position = Integer.parseInt(strPosition);
        } catch (NumberFormatException nfe) {
            ErrorLogger.log(nfe, "Category submit validation number format error");
        }
        if (position != null) {
            return !categoryFilter.allow(MasterData.getAllCategories().get(position));
        }
        return true;
    }

    /**
     * One restricted split item is enough to reject the whole item. A null or empty list counts as
     * not restricted.
     */
    private static boolean isSplitCategoryRestricted(List<ClaimItemDbm> splitItems, ICategoryFilter categoryFilter) {
        if (splitItems != null) {
            for (ClaimItemDbm splitItem : splitItems) {
                if (isCategoryRestricted(splitItem.getCategoryId(), categoryFilter)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * splitItemPrefix receives the caller's itemNumbersPattern, and the split items are fetched by
     * the parent's row id.
     */
    private static List<ClaimItemDbm> getSplitItemsForClaimItem(ClaimItemDbm claimItem, String splitItemPrefix) {
        if (claimItem == null) {
            return null;
        }

        return new ClaimItemDao().getSplitClaimItems(claimItem.getRowId(), splitItemPrefix);
    }

    /**
     * A separator is written before every number except the first, so adding 3 and then 7 gives
     * "3, 7".
     */
    private static void appendItemNumber(StringBuilder stringBuilder, Integer itemNumber) {
        if (stringBuilder.length() > 0) {
            stringBuilder.append(", ");
        }
        stringBuilder.append(itemNumber);
    }

    /**
     * checks if category is per diem category
     *
     * @param categoryId - category id to check
     * @return true if given category is per diem
     */
    public static boolean isPerDiemCategory(String categoryId, boolean isReporterClaim) {
        // Reporter claims read the all-categories map, and other claims read the narrower map. The
        // result is true only when the stored value parses as "true", ignoring case. A missing id
        // or any other text gives false.
        Map<String, String> dict = isReporterClaim ? MasterData.getAllCategoriesPerDiemCheck() : MasterData.getCategoriesPerDiemCheck();
        return dict.get(categoryId) != null && Boolean.parseBoolean(dict.get(categoryId));
    }

    /**
     * checks if category is mileage category
     *
     * @param categoryId      - category id to check
     * @param isReporterClaim - use All_categories_list
     * @return true if given item is milage
     */
    public static boolean isMileageCategory(String categoryId, boolean isReporterClaim) {
        // This follows the same lookup as isPerDiemCategory, using the travel-and-mileage maps, so
        // an unknown id gives false.
        Map<String, String> dict = isReporterClaim ? MasterData.getAllCategoriesTravelAndMileageCheck() : MasterData.getCategoriesTravelAndMileageCheck();
        return dict.get(categoryId) != null && Boolean.parseBoolean(dict.get(categoryId));
    }

}
