/*
 * Plain data holder for one credit-card claim item, filled through its setters and read back
 * through its getters. Most getters return the stored value unchanged. Two do not: getExpenseDate
 * turns the stored Long into a US-formatted date string, and getVatRate turns the stored Double
 * into a String or null. The three list fields start as empty ArrayLists, and their setters
 * replace the whole list reference.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CreditCardClaimItemDTO {
    /**
     * Every id here is a nullable Long. expenseDate is read by getExpenseDate as epoch
     * milliseconds, while dateModified is handed back raw by its getter.
     */
    private Long id,expenseDate, dateModified,categoryId,clientId,vendorId,subClientId,currencyId,vatRateId,subVendorId,countryId, claimItemId;
    private Integer numberofSpentUnits;
    /**
     * vatRate is kept as a Double but leaves the object as a String through getVatRate. The other
     * amounts go in and come out as Double.
     */
    private Double amount,baseAmount, fxRate,vatRate,vatAmount;
    private String description, ccAdditionalDescription, source, freeText, travelFrom, travelTo,receiptAvailable;
    /**
     * A primitive, so it is false until setHasAttachment is called.
     */
    private boolean hasAttachment;
    /**
     * These lists start empty, so their getters return a non-null list until a setter stores null.
     * Each setter keeps the caller's list object itself, so later changes to that list show up
     * here.
     */
    private List<AttendeeDTO> attendeeList = new ArrayList<>();
    private List<SplitItemDTO> splitItemList = new ArrayList<>();
    private List<MatchingReceiptDTO> attachedReceipts= new ArrayList<>();
    private MatchingReceiptDTO matchedReceipt;
    /**
     * A Boolean rather than a boolean, so it stays null until it is set.
     */
    private Boolean returnJourney;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * callers. DateFormat.format(Object) accepts the Long as milliseconds and uses the JVM default
     * time zone. A null expenseDate is neither a Date nor a Number, so format throws
     * IllegalArgumentException.
     */
    public String getExpenseDate() {
        // The digits and colons in the pattern are not pattern letters, so they print as written.
        // Every result therefore ends in " 00:00:00" whatever time of day the milliseconds hold.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy 00:00:00", Locale.US);
        return format.format(expenseDate);
    }

    public void setExpenseDate(Long expenseDate) {
        this.expenseDate = expenseDate;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(Double baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCcAdditionalDescription() {
        return ccAdditionalDescription;
    }

    public void setCcAdditionalDescription(String ccAdditionalDescription) {
        this.ccAdditionalDescription = ccAdditionalDescription;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public Long getVendorId() {
        return vendorId;
    }

    public void setVendorId(Long vendorId) {
        this.vendorId = vendorId;
    }

    public Long getSubClientId() {
        return subClientId;
    }

    public void setSubClientId(Long subClientId) {
        this.subClientId = subClientId;
    }

    public Long getSubVendorId() {
        return subVendorId;
    }

    public void setSubVendorId(Long subVendorId) {
        this.subVendorId = subVendorId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Double getFxRate() {
        return fxRate;
    }

    public void setFxRate(Double fxRate) {
        this.fxRate = fxRate;
    }

    public Long getVatRateId() {
        return vatRateId;
    }

    public void setVatRateId(Long vatRateId) {
        this.vatRateId = vatRateId;
    }

    /**
     * Gives the Double's toString form, so 20.0 becomes "20.0" and 0.175 becomes "0.175". A null
     * rate gives null rather than the text "null".
     */
    public String getVatRate() {
        return vatRate!=null?vatRate.toString():null;
    }

    public void setVatRate(Double vatRate) {
        this.vatRate = vatRate;
    }

    public Double getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(Double vatAmount) {
        this.vatAmount = vatAmount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }

    /**
     * The getter for the primitive flag. It can never return null.
     */
    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public List<AttendeeDTO> getAttendeeList() {
        return attendeeList;
    }

    public void setAttendeeList(List<AttendeeDTO> attendeeList) {
        this.attendeeList = attendeeList;
    }

    public List<SplitItemDTO> getSplitItemList() {
        return splitItemList;
    }

    public void setSplitItemList(List<SplitItemDTO> splitItemList) {
        this.splitItemList = splitItemList;
    }

    public String getTravelTo() {
        return travelTo;
    }

    public void setTravelTo(String travelTo) {
        this.travelTo = travelTo;
    }

    public String getTravelFrom() {
        return travelFrom;
    }

    public void setTravelFrom(String travelFrom) {
        this.travelFrom = travelFrom;
    }

    public MatchingReceiptDTO getMatchedReceipt() {
        return matchedReceipt;
    }

    public void setMatchedReceipt(MatchingReceiptDTO matchedReceipt) {
        this.matchedReceipt = matchedReceipt;
    }

    public Long getClaimItemId() {
        return claimItemId;
    }

    public void setClaimItemId(Long claimItemId) {
        this.claimItemId = claimItemId;
    }


    public List<MatchingReceiptDTO> getAttachedReceipts() {
        return attachedReceipts;
    }

    public void setAttachedReceipts(List<MatchingReceiptDTO> attachedReceipts) {
        this.attachedReceipts = attachedReceipts;
    }

    /**
     * Can return null. Using the result directly in a condition auto-unboxes it, which throws
     * NullPointerException when it is null.
     */
    public Boolean isReturnJourney() {
        return returnJourney;
    }

    public void setReturnJourney(Boolean returnJourney) {
        this.returnJourney = returnJourney;
    }


    public String getReceiptAvailable() {
        return receiptAvailable;
    }

    public void setReceiptAvailable(String receiptAvailable) {
        this.receiptAvailable = receiptAvailable;
    }

    public Integer getNumberofSpentUnits() {
        return numberofSpentUnits;
    }

    public void setNumberofSpentUnits(Integer numberofSpentUnits) {
        this.numberofSpentUnits = numberofSpentUnits;
    }

}
