/*
 * Holds one claim item as a plain mutable record whose accessors read and write its fields with no
 * checks, so nearly every value, including amounts, dates, rates and flags, is kept as a String
 * exactly as given. The one exception is setPerDiemUnits, which parses and reformats its input
 * before storing it. An item can hold a list of attendee records and, in splitItems, a list of
 * further ClaimItemDbm objects, so one instance may head a tree of nested items. Nothing ties
 * related fields together and no call order is needed; an unset field stays null, or false for the
 * primitive booleans.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbmodels;

import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes every non-transient field, including the attendee
 * list, the nested splitItems and the enum, so all their contents must be serializable too. With
 * no explicit serialVersionUID, the JVM derives one from the class structure, so adding, removing
 * or retyping members can stop older serialized instances from being read back. No constructor is
 * declared, so the implicit public no-arg constructor is the only way to create one.
 */
public class ClaimItemDbm implements Serializable {

    /**
     * Every String field starts as null and keeps whatever text a setter passes, including empty
     * or non-numeric text, so readers of these values must handle null and parse numbers
     * themselves.
     */
    private String rowId;
    private String claimItemId;
    private String claimPk;
    private String expenseDate;
    private String categoryId;
    private String categoryName;
    /**
     * Kept as text, so any sum or comparison of amounts needs a parse by the caller. Nothing here
     * checks the format, and the value is not rounded the way perDiemUnits is.
     */
    private String amount;
    private String mileageUnits;
    private String currencyId;
    private String currencyName;
    private String dateModified;
    private String deletion;
    private String description;
    private String clientId;
    private String subclientId;
    private String vendorId;
    private String subVendorId;
    private String subVendorName;
    /**
     * The setter stores the caller's list reference and the getter hands that same reference back.
     * Changes made through either side show up in this item, and a null list stays null.
     */
    private List<AttendeeDbm> attendees;
    private String receipts;
    private String receiptAvailable;
    private String tripMasterPk;
    private String draft;
    private String vatRate;
    private String vatRateName;
    private String vatAmount;
    private String vatRateId;
    private String fxRate;
    private String countryId;
    private String countryName;
    private String noOfSpentUnits;
    private String approverId;
    private String accountsClerkId;
    private String approverName;
    private String accountsClerkName;
    private String clientApprovalEnabled;
    private String source;
    private String travelFrom;
    private String travelTo;
    private String travelVia;
    private String travelDetails;
    private String travelReturn;
    private String distanceChanged;
    private String actualDistance;
    private String extraDetail;
    private String additionalDescription;
    private String clientName;
    private String subClientName;
    private String vendorName;
    private String perDiemUnits;
    private String perDiemRate;
    /**
     * Primitive, so it defaults to false and can never be null. Two readers, getInvalidClient and
     * isInvalidClient, return this same field.
     */
    private boolean invalidClient;
    private String perDiemCode;
    private String perDiemId;
    private String perDiemStartTime;
    private String perDiemEndTime;
    /**
     * The per-diem meal counts and version are Integer wrappers that stay null until set. Unboxing
     * a null one into an int at a call site throws NullPointerException.
     */
    private Integer perDiemBreakfast;
    private Integer perDiemLunch;
    private Integer perDiemDinner;
    private Integer perDiemVersion;
    private String isDataUploaded;
    private String isReceiptUploaded;
    private String receiptDirectory;
    /**
     * Boolean wrapper rather than boolean, so it has three states: true, false and null when never
     * set.
     */
    private Boolean hasAttachment;

    private String limitExceed;
    /**
     * The class keeps no link between split, splitItems and the two parent fields. Setting one
     * leaves the others as they were, so callers have to keep them in step.
     */
    private String split;
    /**
     * Each element is a full ClaimItemDbm and can hold its own splitItems, so any walk or
     * serialization of this list recurses through every level.
     */
    private List<ClaimItemDbm> splitItems;
    private String parentClaimItemId;
    private String parentClaimItemPk;
    private boolean privateMileage;
    private String carbonEmission;
    private String airDistance;
    private String vehicleSizeandFuel;
    private String type;
    private boolean firstReceiptAdded;
    /**
     * Numbered with an Integer while splitItemNumber is a String, so comparing an item's number
     * with a split item's number needs a conversion.
     */
    private Integer itemNumber;
    private String splitItemNumber;
    private String outOfPolicyDescription;
    /**
     * Double wrapper, null until set, so unboxing it into a double for arithmetic throws
     * NullPointerException on an item that never had offset miles stored.
     */
    private Double offsetMiles;
    /**
     * Holds an OffsetMileageTypes constant or null. Nothing here checks it against offsetMiles, so
     * either one can be set without the other.
     */
    private OffsetMileageTypes offsetMileageType;
    private String mileageuirate;
    private String mileageuiratevatable;
    private String mileageratedurationid;
    private String mileagerateid;
    private String mileageratename;
    private String bingMileageUnits;
    private String co2DatasetName;
    /**
     * Long wrapper, null when the dataset year was never set.
     */
    private Long co2DatasetYear;
    private Integer syncError;
    /**
     * The only identifier kept as a Long; the other ids in this class are Strings, so matching it
     * against them needs a conversion.
     */
    private Long creditCardItemId;

    /**
     * These mileage-rate accessors store and return raw text with no parsing, the same as most
     * other fields.
     */
    public String getMileageuirate() {
        return mileageuirate;
    }

    public void setMileageuirate(String mileageuirate) {
        this.mileageuirate = mileageuirate;
    }

    public String getMileageuiratevatable() {
        return mileageuiratevatable;
    }

    public void setMileageuiratevatable(String mileageuiratevatable) {
        this.mileageuiratevatable = mileageuiratevatable;
    }

    public String getMileageratedurationid() {
        return mileageratedurationid;
    }

    public void setMileageratedurationid(String mileageratedurationid) {
        this.mileageratedurationid = mileageratedurationid;
    }

    public String getMileagerateid() {
        return mileagerateid;
    }

    public void setMileagerateid(String mileagerateid) {
        this.mileagerateid = mileagerateid;
    }

    public String getMileageratename() {
        return mileageratename;
    }

    public void setMileageratename(String mileageratename) {
        this.mileageratename = mileageratename;
    }


    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getClaimPk() {
        return claimPk;
    }

    public void setClaimPk(String claimPk) {
        this.claimPk = claimPk;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(String expenseDate) {
        this.expenseDate = expenseDate;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMileageUnits() {
        return mileageUnits;
    }

    public void setMileageUnits(String mileageUnits) {
        this.mileageUnits = mileageUnits;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSubclientId() {
        return subclientId;
    }

    public void setSubclientId(String subclientId) {
        this.subclientId = subclientId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getSubVendorName() {
        return subVendorName;
    }

    public void setSubVendorName(String subVendorName) {
        this.subVendorName = subVendorName;
    }

    public String getSubVendorId() {
        return subVendorId;
    }

    public void setSubVendorId(String subVendorId) {
        this.subVendorId = subVendorId;
    }


    public String getReceipts() {
        return receipts;
    }

    public void setReceipts(String receipts) {
        this.receipts = receipts;
    }

    public String getTripMasterPk() {
        return tripMasterPk;
    }

    public void setTripMasterPk(String tripMasterPk) {
        this.tripMasterPk = tripMasterPk;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsDataUploaded() {
        return isDataUploaded;
    }

    public void setIsDataUploaded(String isDataUploaded) {
        this.isDataUploaded = isDataUploaded;
    }

    public String getIsReceiptUploaded() {
        return isReceiptUploaded;
    }

    public void setIsReceiptUploaded(String isReceiptUploaded) {
        this.isReceiptUploaded = isReceiptUploaded;
    }

    public String getReceiptDirectory() {
        return receiptDirectory;
    }

    public void setReceiptDirectory(String receiptDirectory) {
        this.receiptDirectory = receiptDirectory;
    }

    /**
     * May return null as well as true or false, so callers testing it with a plain if should check
     * for null first.
     */
    public Boolean getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(Boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public String getClaimItemId() {
        return claimItemId;
    }

    public void setClaimItemId(String claimItemId) {
        this.claimItemId = claimItemId;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getVatRate() {
        return vatRate;
    }

    public void setVatRate(String vatRate) {
        this.vatRate = vatRate;
    }

    public String getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(String vatAmount) {
        this.vatAmount = vatAmount;
    }

    public String getVatRateId() {
        return vatRateId;
    }

    public void setVatRateId(String vatRateId) {
        this.vatRateId = vatRateId;
    }

    public String getFxRate() {
        return fxRate;
    }

    public void setFxRate(String fxRate) {
        this.fxRate = fxRate;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getDeletion() {
        return deletion;
    }

    public void setDeletion(String deletion) {
        this.deletion = deletion;
    }

    /**
     * Returns the live list, not a copy, so adding or removing attendees through the result
     * changes this item directly.
     */
    public List<AttendeeDbm> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<AttendeeDbm> attendees) {
        this.attendees = attendees;
    }

    public String getLimitExceed() {
        return limitExceed;
    }

    public void setLimitExceed(String limitExceed) {
        this.limitExceed = limitExceed;
    }

    public String getSplit() {
        return split;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public String getSplitItemNumber() {
        return splitItemNumber;
    }

    public void setSplitItemNumber(String splitItemNumber) {
        this.splitItemNumber = splitItemNumber;
    }

    public String getParentClaimItemId() {
        return parentClaimItemId;
    }

    public void setParentClaimItemId(String parentClaimItemId) {
        this.parentClaimItemId = parentClaimItemId;
    }

    public String getParentClaimItemPk() {
        return parentClaimItemPk;
    }

    public void setParentClaimItemPk(String parentClaimItemPk) {
        this.parentClaimItemPk = parentClaimItemPk;
    }

    /**
     * Returns the live list or null. Callers that iterate it need a null check, and edits through
     * the result change this item's nested items.
     */
    public List<ClaimItemDbm> getSplitItems() {
        return splitItems;
    }

    /**
     * Stores the reference as given. Passing a list that contains this same item makes the
     * structure cyclic, and a recursive walk over splitItems would then not end.
     */
    public void setSplitItems(List<ClaimItemDbm> splitItems) {
        this.splitItems = splitItems;
    }

    public String getNoOfSpentUnits() {
        return noOfSpentUnits;
    }

    public void setNoOfSpentUnits(String noOfSpentUnits) {
        this.noOfSpentUnits = noOfSpentUnits;
    }

    public String getApproverId() {
        return approverId;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public String getAccountsClerkId() {
        return accountsClerkId;
    }

    public void setAccountsClerkId(String accountsClerkId) {
        this.accountsClerkId = accountsClerkId;
    }

    public String getClientApprovalEnabled() {
        return clientApprovalEnabled;
    }

    public void setClientApprovalEnabled(String clientApprovalEnabled) {
        this.clientApprovalEnabled = clientApprovalEnabled;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTravelFrom() {
        return travelFrom;
    }

    public void setTravelFrom(String travelFrom) {
        this.travelFrom = travelFrom;
    }

    public String getTravelTo() {
        return travelTo;
    }

    public void setTravelTo(String travelTo) {
        this.travelTo = travelTo;
    }

    public String getTravelVia() {
        return travelVia;
    }

    public void setTravelVia(String travelVia) {
        this.travelVia = travelVia;
    }

    public String getTravelDetails() {
        return travelDetails;
    }

    public void setTravelDetails(String travelDetails) {
        this.travelDetails = travelDetails;
    }

    public String getTravelReturn() {
        return travelReturn;
    }

    public void setTravelReturn(String travelReturn) {
        this.travelReturn = travelReturn;
    }

    public String getDistanceChanged() {
        return distanceChanged;
    }

    public void setDistanceChanged(String distanceChanged) {
        this.distanceChanged = distanceChanged;
    }

    public String getActualDistance() {
        return actualDistance;
    }

    public void setActualDistance(String actualDistance) {
        this.actualDistance = actualDistance;
    }

    public String getExtraDetail() {
        return extraDetail;
    }

    public void setExtraDetail(String extraDetail) {
        this.extraDetail = extraDetail;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }

    public void setAdditionalDescription(String additionalDescription) {
        this.additionalDescription = additionalDescription;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getSubClientName() {
        return subClientName;
    }

    public void setSubClientName(String subClientName) {
        this.subClientName = subClientName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Returns the string that setPerDiemUnits produced, not the text originally passed in, so a
     * value read back may differ from the one set.
     */
    public String getPerDiemUnits() {
        return perDiemUnits;
    }

    // Stores the units rounded to two decimal places.
    public void setPerDiemUnits(String units) {
        // Unlike every other setter, this one does not store its argument as is. The text is first
        // turned into a double by ConversionUtil.safeStringToDouble and then formatted back to
        // text by NumberHandlerDao.roundToPattern with the pattern "#0.00". In DecimalFormat
        // pattern syntax that pattern keeps at least one integer digit and exactly two fraction
        // digits, so input "3" would read back as "3.00" when the helper applies it that way. Code
        // that writes the field directly skips this step.
        perDiemUnits = NumberHandlerDao.roundToPattern(ConversionUtil.safeStringToDouble(units),
                "#0.00");
    }

    public String getPerDiemRate() {
        return perDiemRate;
    }

    /**
     * Stored verbatim, unlike perDiemUnits, so the two per-diem numbers can come back in different
     * text formats.
     */
    public void setPerDiemRate(String perDiemRate) {
        this.perDiemRate = perDiemRate;
    }

    public String getPerDiemCode() {
        return perDiemCode;
    }

    public void setPerDiemCode(String perDiemCode) {
        this.perDiemCode = perDiemCode;
    }

    /**
     * Returns the same field as isInvalidClient, so either reader gives the same answer. Bean
     * tools that look up the boolean property by name may pick either one.
     */
    public boolean getInvalidClient() {
        return invalidClient;
    }

    public void setInvalidClient(boolean invalidClient) {
        this.invalidClient = invalidClient;
    }

    /**
     * Same field as isPrivateMileage. Both readers have to keep returning privateMileage for
     * callers and bean tools to see one consistent value.
     */
    public boolean getPrivateMileage() {
        return privateMileage;
    }

    public void setPrivateMileage(boolean privateMileage) {
        this.privateMileage = privateMileage;
    }

    public String getCarbonEmission() {
        return carbonEmission;
    }

    public void setCarbonEmission(String carbonEmission) {
        this.carbonEmission = carbonEmission;
    }

    public String getAirDistance() {
        return airDistance;
    }

    public void setAirDistance(String airDistance) {
        this.airDistance = airDistance;
    }

    public String getVehicleSizeandFuel() {
        return vehicleSizeandFuel;
    }

    public void setVehicleSizeandFuel(String vehicleSizeandFuel) {
        this.vehicleSizeandFuel = vehicleSizeandFuel;
    }

    public String getPerDiemId() {
        return perDiemId;
    }

    public void setPerDiemId(String perDiemId) {
        this.perDiemId = perDiemId;
    }

    public String getPerDiemStartTime() {
        return perDiemStartTime;
    }

    public void setPerDiemStartTime(String perDiemStartTime) {
        this.perDiemStartTime = perDiemStartTime;
    }

    public String getPerDiemEndTime() {
        return perDiemEndTime;
    }

    public void setPerDiemEndTime(String perDiemEndTime) {
        this.perDiemEndTime = perDiemEndTime;
    }

    /**
     * Returns null when no breakfast count was set; the lunch and dinner getters below work the
     * same way.
     */
    public Integer getPerDiemBreakfast() {
        return perDiemBreakfast;
    }

    public void setPerDiemBreakfast(Integer perDiemBreakfast) {
        this.perDiemBreakfast = perDiemBreakfast;
    }

    public Integer getPerDiemLunch() {
        return perDiemLunch;
    }

    public void setPerDiemLunch(Integer perDiemLunch) {
        this.perDiemLunch = perDiemLunch;
    }

    public Integer getPerDiemDinner() {
        return perDiemDinner;
    }

    public void setPerDiemDinner(Integer perDiemDinner) {
        this.perDiemDinner = perDiemDinner;
    }

    public Integer getPerDiemVersion() {
        return perDiemVersion;
    }

    public void setPerDiemVersion(Integer perDiemVersion) {
        this.perDiemVersion = perDiemVersion;
    }

    /**
     * The is-style twin of getInvalidClient, reading the same primitive field, so it returns false
     * when the flag was never set.
     */
    public boolean isInvalidClient() {
        return invalidClient;
    }

    /**
     * The is-style twin of getPrivateMileage, returning false until setPrivateMileage(true) is
     * called.
     */
    public boolean isPrivateMileage() {
        return privateMileage;
    }

    public Integer getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(Integer itemNumber) {
        this.itemNumber = itemNumber;
    }

    /**
     * Returns null rather than zero when no sync error code was recorded, so callers that unbox it
     * must test for null first.
     */
    public Integer getSyncError() {
        return syncError;
    }

    public void setSyncError(Integer syncError) {
        this.syncError = syncError;
    }

    /**
     * The only reader for this flag is is-style, with no matching getFirstReceiptAdded. It
     * defaults to false.
     */
    public boolean isFirstReceiptAdded() {
        return firstReceiptAdded;
    }

    public void setFirstReceiptAdded(boolean firstReceiptAdded) {
        this.firstReceiptAdded = firstReceiptAdded;
    }

    public String getOutOfPolicyDescription() {
        return outOfPolicyDescription;
    }

    public void setOutOfPolicyDescription(String outOfPolicyDescription) {
        this.outOfPolicyDescription = outOfPolicyDescription;
    }

    public String getReceiptAvailable() {
        return receiptAvailable;
    }

    public void setReceiptAvailable(String receiptAvailable) {
        this.receiptAvailable = receiptAvailable;
    }

    /**
     * May return null. The value is not checked against the offsetMileageType set on the same
     * item.
     */
    public Double getOffsetMiles() {
        return offsetMiles;
    }

    public void setOffsetMiles(Double offsetMiles) {
        this.offsetMiles = offsetMiles;
    }

    public OffsetMileageTypes getOffsetMileageType() {
        return offsetMileageType;
    }

    public void setOffsetMileageType(OffsetMileageTypes offsetMileageType) {
        this.offsetMileageType = offsetMileageType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getVatRateName() {
        return vatRateName;
    }

    public void setVatRateName(String vatRateName) {
        this.vatRateName = vatRateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getApproverName() {
        return approverName;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public String getAccountsClerkName() {
        return accountsClerkName;
    }

    public void setAccountsClerkName(String accountsClerkName) {
        this.accountsClerkName = accountsClerkName;
    }

    public String getBingMileageUnits() {
        return bingMileageUnits;
    }

    public void setBingMileageUnits(String bingMileageUnits) {
        this.bingMileageUnits = bingMileageUnits;
    }

    public String getCo2DatasetName() {
        return co2DatasetName;
    }

    public void setCo2DatasetName(String co2DatasetName) {
        this.co2DatasetName = co2DatasetName;
    }

    /**
     * Returns null until a dataset year is set.
     */
    public Long getCo2DatasetYear() {
        return co2DatasetYear;
    }

    public void setCo2DatasetYear(Long co2DatasetYear) {
        this.co2DatasetYear = co2DatasetYear;
    }

    /**
     * Returns null when no credit card item was linked to this item.
     */
    public Long getCreditCardItemId() {
        return creditCardItemId;
    }

    public void setCreditCardItemId(Long creditCardItemId) {
        this.creditCardItemId = creditCardItemId;
    }
}
