/*
 * Builds and converts lists of split parts of a claim item and computes their amounts, VAT and
 * percentages. Money strings are parsed by NumberHandlerDao.safeMoneyStringToDouble with a null
 * default, so unparsable amounts turn into null results. Text outputs are rounded half-down to two
 * digits. Stored split claim items are loaded through the database and claim item DAOs and turned
 * into SplitPm objects, with percentages taken against the parent item's total amount.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;

import java.util.ArrayList;
import java.util.List;

public class SplitDao {

    /**
     * Returns a new list of fresh SplitPm objects copied field by field; null entries are skipped,
     * and a null or empty input gives null rather than an empty list.
     */
    public java.util.List<SplitPm> getArrayListOfSplit(java.util.List<SplitPm> splitArrayList){

        if (splitArrayList == null || splitArrayList.size() <= 0){

            return null;

        }
        ArrayList<SplitPm> newClaimItemsArrayList = new ArrayList<SplitPm>();

        for (SplitPm split: splitArrayList) {
            if (split != null){
                String id = split.getId();
                // When id is null the copy takes the claim item id instead, so id and claimItemId
                // can be equal in the result.
                if (id == null){
                    id = split.getClaimItemId();
                }
                SplitPm claimItemWrapperObj = new SplitPm(
                        id,
                        split.getAmount(),
                        split.getPercentage(),
                        split.getVat(),
                        split.getCategoryId(),
                        split.getCategoryName(),
                        split.getClientId(),
                        split.getSubclientId(),
                        split.getSubclientName(),
                        split.getVendorId(),
                        split.getSubVendorId(),
                        split.getSubVendorName(),
                        split.getDescription(),
                        split.getSplitItemNumber(),
                        split.getParentClaimItemId(),
                        split.getRowId(),
                        split.getClaimItemId(),
                        split.getAdditionalDescription(),
                        split.isInvalidClient(),
                        split.getPrivateMileage());

                newClaimItemsArrayList.add(claimItemWrapperObj);

            }
        }
        return newClaimItemsArrayList;
    }

    /**
     * Treats the amount as VAT-inclusive and extracts the VAT part: "120" at 20 gives a net of 120
     * / 1.2 = 100 and VAT of "20.00". percentage must not be null, because it is unboxed in the
     * division.
     */
    public String  getVatAmountOfPercentage(String amountString, Double percentage){

        if (amountString == null){
            return null;
        }

        Double doubleAmount = NumberHandlerDao.safeMoneyStringToDouble(amountString, null);
        if (doubleAmount == null){
            return null;
        }
        Double priceWithoutVat = doubleAmount / (1 + (percentage / 100));
        Double vatAmount = doubleAmount - priceWithoutVat;
        if ( vatAmount == null){
            return null;
        }
        String vatAmountString =
                NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(vatAmount);

        return  vatAmountString;

    }

    /**
     * A plain share of the amount: 25 percent of "200" gives "50.00". A null or blank amount, a
     * null percentage or an unparsable amount gives null.
     */
    public String  getAmountOfPercentage(String amountString, Double percentage){

        if (amountString == null || amountString.trim().length() <= 0){
            return null;
        }

        if (percentage == null || percentage == null){
            return  null;
        }

        Double doubleAmount = NumberHandlerDao.safeMoneyStringToDouble(amountString, null);
        if (doubleAmount == null){
            return null;
        }

        Double doubleResult = ( percentage * doubleAmount) / 100;
        if ( doubleResult == null){
            return null;
        }
        String resultString =
                NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(doubleResult);

        return  resultString;
    }

    /**
     * Rounded form of getPercentageOfAmountUnRounded: "50" of 200 gives "25.00", and a zero base
     * gives "0.00".
     */
    public String  getPercentageOfAmount(String amountString, Double baseDoublePrice){

        Double percentage = getPercentageOfAmountUnRounded(amountString, baseDoublePrice);

        if (percentage == null){
            return null;
        }
        String resultString =
                NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(percentage);

        return  resultString;
    }

    /**
     * Returns amount / base * 100 unrounded, e.g. "30" of 120 gives 25.0. A zero base returns 0
     * instead of dividing; a null or blank amount, a null base or an unparsable amount gives null.
     */
    public Double  getPercentageOfAmountUnRounded(String amountString, Double baseDoublePrice){

        if (amountString == null || amountString.trim().length() <= 0){
            return null;
        }

        if (baseDoublePrice == null){
            return  null;
        }

        Double doubleAmount = NumberHandlerDao.safeMoneyStringToDouble(amountString, null);
        if (doubleAmount == null){
            return null;
        }
        if (baseDoublePrice == 0){
            return (double)0;
        }
        Double doubleResult = ( doubleAmount / baseDoublePrice ) * 100;
        if ( doubleResult == null){
            return null;
        }

        return  doubleResult;
    }

    /**
     * Returns null when the claim item, its amount or the split list is missing or empty, or when
     * the amount does not parse; otherwise returns getArrayListOfSplit of the list, which is a
     * list of fresh copies.
     */
    public java.util.List<SplitPm> getArrListOfSplitPmAfterSplitCalculationByPercentage(ClaimItemDbm claimItem, java.util.List<SplitPm> arrayListOfSplit){

        if (claimItem == null || arrayListOfSplit == null || arrayListOfSplit.size() <= 0
                || claimItem.getAmount() == null){

            return null;

        }

        String priceString = claimItem.getAmount();
        Double doublePrice = NumberHandlerDao.safeMoneyStringToDouble(priceString, null);
        if (doublePrice == null){
            return null;
        }



        for (int i = 0; i < arrayListOfSplit.size(); i++) {

            SplitPm split = arrayListOfSplit.get(i);
            if (split != null && split.getPercentage() != null){
                arrayListOfSplit.set(i,split);
            }
        }

        return getArrayListOfSplit(arrayListOfSplit);
    }

    /**
     * Rounds half-up through NumberHandlerDao.round and prints with Double.toString, so trailing
     * zeros are dropped: 2.5 gives "2.5", not "2.50". Values of ten million or more print in
     * exponent form, such as "1.0E7".
     */
    public String roundToTwoDigits(Double value){

        if (value != null){
            Double resultDouble = NumberHandlerDao.round(value,2);
            String resultString = Double.toString(resultDouble);
            return resultString;
        }
        else {
            return null;
        }
    }

    /**
     * Loads the parent item and its non-deleted splits for the given currency; a null id returns
     * null without any queries.
     */
    public List<SplitPm> getSplitPmNonDelete(String claimItemId, String currency) {

        List<SplitPm> arrListSplit = null;
        if (claimItemId != null) {
            ClaimItemDbm claimItem = new ClaimItemDbDao().getAClaimItem(claimItemId);
            List<ClaimItemDbm> arrListSplitClaimItems
                    = new ClaimItemDao().getSplitClaimItemsNonDelete(claimItemId, currency);
            arrListSplit = getSplitPmFromSplitClaimItemsList(arrListSplitClaimItems, claimItem);
        }
        return arrListSplit;
    }

    /**
     * Returns null when the split list is empty, or when the parent is missing or its amount is
     * absent or unparsable. Each non-null split item becomes a SplitPm, with fields copied only
     * when non-null. The percentage is the item amount over the parent total, e.g. 40 of 160 gives
     * "25.00".
     */
    public List<SplitPm> getSplitPmFromSplitClaimItemsList(List<ClaimItemDbm> arrListSplitClaimItems, ClaimItemDbm claimItem) {

        if (arrListSplitClaimItems == null || arrListSplitClaimItems.size() <= 0
                || claimItem == null || claimItem.getAmount() == null) {
            return null;
        }
        Double totalAmount = NumberHandlerDao.safeMoneyStringToDouble(claimItem.getAmount(), null);
        if (totalAmount == null) {
            return null;
        }
        ArrayList<SplitPm> arrListSplit = new ArrayList<SplitPm>();

        for (ClaimItemDbm claimItemDbm : arrListSplitClaimItems) {
            if (claimItemDbm != null) {
                SplitPm split = new SplitPm();
                if (claimItemDbm.getAmount() != null) {
                    split.setAmount(claimItemDbm.getAmount());
                    String percentage = getPercentageOfAmount(claimItemDbm.getAmount(), totalAmount);
                    if (percentage != null) {
                        split.setPercentage(percentage);
                    }
                }
                if (claimItemDbm.getVatAmount() != null) {
                    split.setVat(claimItemDbm.getVatAmount());
                }
                if (claimItemDbm.getDescription() != null) {
                    split.setDescription(claimItemDbm.getDescription());
                }
                if (claimItemDbm.getCategoryId() != null) {
                    split.setCategoryId(claimItemDbm.getCategoryId());
                }
                if (claimItemDbm.getCategoryName() != null) {
                    split.setCategoryName(claimItemDbm.getCategoryName());
                }
                if (claimItemDbm.getClientId() != null) {
                    split.setClientId(claimItemDbm.getClientId());
                }
                if (claimItemDbm.getSubclientId() != null) {
                    split.setSubclientId(claimItemDbm.getSubclientId());
                }
                if (claimItemDbm.getSubClientName() != null) {
                    split.setSubclientName(claimItemDbm.getSubClientName());
                }
                if (claimItemDbm.getVendorId() != null) {
                    split.setVendorId(claimItemDbm.getVendorId());
                }
                if (claimItemDbm.getSubVendorName() != null) {
                    split.setSubVendorName(claimItemDbm.getSubVendorName());
                }
                if (claimItemDbm.getSubVendorId() != null) {
                    split.setSubVendorId(claimItemDbm.getSubVendorId());
                }
                if (claimItemDbm.getSplitItemNumber() != null) {
                    split.setSplitItemNumber(claimItemDbm.getSplitItemNumber());
                }
                if (claimItemDbm.getParentClaimItemId() != null) {
                    split.setParentClaimItemId(claimItemDbm.getParentClaimItemId());
                }
                if (claimItemDbm.getRowId() != null) {
                    split.setRowId(claimItemDbm.getRowId());
                }
                if (claimItemDbm.getClaimItemId() != null) {
                    split.setClaimItemId(claimItemDbm.getClaimItemId());
                }
                if (claimItemDbm.getAdditionalDescription() != null) {
                    split.setAdditionalDescription(claimItemDbm.getAdditionalDescription());
                }
                // These two values are copied without a null check, unlike the guarded fields
                // above.
                split.setInvalidClient(claimItemDbm.getInvalidClient());
                split.setPrivateMileage(claimItemDbm.getPrivateMileage());

                arrListSplit.add(split);
            }
        }
        return arrListSplit;
    }
}
