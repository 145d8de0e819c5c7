/*
 * Holds one expense claim line as a mutable bean: each field is read and written through its own
 * accessor, and nothing here validates, converts or derives a value. Money and rate values such as
 * amount, FX rate and VAT are kept as strings. Mileage, per-diem, distance and carbon figures use
 * Double, so callers do any parsing, arithmetic and formatting. The item refers to other model
 * objects (currency, category, vendors, clients, users, rates) and can hold child split items of
 * its own type. It extends ReceiverWsm, so it also carries whatever state that type holds.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiverWsm;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Because the class implements Serializable, Java serialization of an item also writes every
 * non-transient field here. Each referenced object, and each element of the attendee, per-diem and
 * split collections, must therefore be serializable itself, or writing throws
 * NotSerializableException.
 */
public class ClaimItem extends ReceiverWsm implements Serializable {

    /**
     * The identifier is held as a string rather than a number and is null until setId is called.
     */
    private String id;
    private Currency currency;
    private Category category;
    private Vendor vendorBySubVendor;
    private Vendor vendor;
    private Country country;
    private Client clientByClient;
    private String description;
    private String expenseDate;
    /**
     * Amount, fxRate, vatAmount, vatAmountValue and the unit counts are all strings that no method
     * here parses. An empty or malformed value is stored exactly as given, and a caller must parse
     * it before doing any arithmetic.
     */
    private String amount;
    private Client clientBySubClient;
    private String dateModified;
    private String fxRate;
    private String vatAmount;
    private String hasAttachments;
    private VatRate vatRateId;
    /**
     * This list starts null, unlike splitItems, so readers of getPerdiemClaimItem and getAttendees
     * must allow for null until the setters are called.
     */
    private List<PerdiemClaimItem> perdiemClaimItem;
    private List<AttendeeWsm> attendees;
    /**
     * The Boolean wrapper flags (limitExceeded, deleted, returnJourney, distanceChanged) are null
     * until set, so they have three states. Unboxing one into a primitive boolean, for example in
     * an if test, throws NullPointerException while it is still null.
     */
    private Boolean limitExceeded;
    private Integer splitItemNumber;
    private String vatAmountValue;
    private Integer itemNumber;
    private Boolean deleted;
    /**
     * This starts as an empty HashSet with initial capacity 0, which grows on the first add, so
     * getSplitItems on a new item returns a set rather than null. setSplitItems can still replace
     * it with null. Duplicate detection inside the set relies on ClaimItem's equals and hashCode.
     */
    private Set<ClaimItem> splitItems = new HashSet<ClaimItem>(0);
    private String numberofSpentUnits;
    private String clientApprovalEnabled;
    private User userByApprover;
    private User userByAccountsClerk;
    private MileageRate mileageRateRef;
    private String source;
    private String travelFrom;
    private String travelTo;
    private String travelVia;
    private String travelDetails;
    private Boolean returnJourney;
    private Boolean distanceChanged;
    private String actualDistance;
    private String freeText;
    private String ccAdditionalDescription;
    private String numberofMileageUnits;

    /**
     * The Double fields from here on default to null rather than 0.0. Unboxing one before it is
     * set, as in getMileageRate() * distance, throws NullPointerException.
     */
    private Double mileageRate;
    private Double rateVatable;
    /**
     * This field is a primitive, unlike the Boolean flags above, so it defaults to false and can
     * never hold null.
     */
    private boolean privateMileage;
    private Double carbonEmission;
    private Double airDistance;
    private VehicleSizeAndFuel vehicleSizeandFuel;
    private Double numberofPerdiemUnits;
    private String perdiemCode;
    private Double perdiemRate;
    private Integer perdiemVersion;
    private String outOfPolicyDescription;
    private String receiptAvailable;
    private Double offsetMiles;
    private OffsetMileageTypes offsetMileageType;
    private String co2DatasetName;
    /**
     * The year is a Long wrapper and stays null until setCo2DatasetYear is called.
     */
    private Long co2DatasetYear;
    private String mapSnapshotUrl;

    public String getNumberofMileageUnits() {
        return numberofMileageUnits;
    }

    public void setNumberofMileageUnits(String numberofMileageUnits) {
        this.numberofMileageUnits = numberofMileageUnits;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public Client getClientByClient() {
        return clientByClient;
    }

    public void setClientByClient(Client clientByClient) {
        this.clientByClient = clientByClient;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(String hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(String expenseDate) {
        this.expenseDate = expenseDate;
    }

    public Client getClientBySubClient() {
        return this.clientBySubClient;
    }

    public void setClientBySubClient(Client clientBySubClient) {
        this.clientBySubClient = clientBySubClient;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getDateModified() {
        return this.dateModified;
    }

    public void setDateModified(String value) {
        this.dateModified = value;
    }

    public String getFxRate() {
        return this.fxRate;
    }

    public void setFxRate(String value) {
        this.fxRate = value;
    }

    public VatRate getVatRateId() {
        return this.vatRateId;
    }

    public void setVatRateId(VatRate value) {
        this.vatRateId = value;
    }

    public String getVatAmount() {
        return this.vatAmount;
    }

    public void setVatAmount(String value) {
        this.vatAmount = value;
    }

    /**
     * The stored list is returned itself, not a copy, so adding to or removing from the result
     * changes this item's attendees directly.
     */
    public List<AttendeeWsm> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<AttendeeWsm> attendees) {
        this.attendees = attendees;
    }

    public Boolean getLimitExceeded() {
        return limitExceeded;
    }

    public void setLimitExceeded(Boolean limitExceeded) {
        this.limitExceeded = limitExceeded;
    }

    public Integer getSplitItemNumber() {
        return splitItemNumber;
    }

    public void setSplitItemNumber(Integer splitItemNumber) {
        this.splitItemNumber = splitItemNumber;
    }

    public String getVatAmountValue() {
        return this.vatAmountValue;
    }

    public void setVatAmountValue(String vatAmountValue) {
        this.vatAmountValue = vatAmountValue;
    }

    public Integer getItemNumber() {
        return this.itemNumber;
    }

    public void setItemNumber(Integer value) {
        this.itemNumber = value;
    }

    public Boolean getDeleted() {
        return this.deleted;
    }

    public void setDeleted(Boolean value) {
        this.deleted = value;
    }

    /**
     * The live set is returned, so a caller that adds a split item through the result changes this
     * item without calling setSplitItems.
     */
    public Set<ClaimItem> getSplitItems() {
        return splitItems;
    }

    /**
     * The given set is stored by reference, so later changes the caller makes to it show through
     * getSplitItems. Passing null removes the empty-set default.
     */
    public void setSplitItems(Set<ClaimItem> splitItems) {
        this.splitItems = splitItems;
    }

    public String getNumberofSpentUnits() {
        return numberofSpentUnits;
    }

    public void setNumberofSpentUnits(String value) {
        this.numberofSpentUnits = value;
    }

    public String getClientApprovalEnabled() {
        return clientApprovalEnabled;
    }

    public void setClientApprovalEnabled(String clientApprovalEnabled) {
        this.clientApprovalEnabled = clientApprovalEnabled;
    }

    public User getUserByApprover() {
        return this.userByApprover;
    }

    public void setUserByApprover(User value) {
        this.userByApprover = value;
    }

    public User getUserByAccountsClerk() {
        return this.userByAccountsClerk;
    }

    public void setUserByAccountsClerk(User value) {
        this.userByAccountsClerk = value;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public MileageRate getMileageRateRef() {
        return mileageRateRef;
    }

    public void setMileageRateRef(MileageRate mileageRateRef) {
        this.mileageRateRef = mileageRateRef;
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

    public Boolean getReturnJourney() {
        return returnJourney;
    }

    public void setReturnJourney(Boolean returnJourney) {
        this.returnJourney = returnJourney;
    }

    public Boolean getDistanceChanged() {
        return distanceChanged;
    }

    public void setDistanceChanged(Boolean distanceChanged) {
        this.distanceChanged = distanceChanged;
    }

    public String getActualDistance() {
        return actualDistance;
    }

    public void setActualDistance(String actualDistance) {
        this.actualDistance = actualDistance;
    }

    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }

    public String getCcAdditionalDescription() {
        return ccAdditionalDescription;
    }

    public void setCcAdditionalDescription(String ccAdditionalDescription) {
        this.ccAdditionalDescription = ccAdditionalDescription;
    }

    /**
     * This field is declared among the accessors rather than with the other fields. It is a
     * primitive with an explicit false initialiser, so getInvalidClient returns false until
     * setInvalidClient(true) is called.
     */
    private boolean invalidClient = false;
    public boolean getInvalidClient() {
        return invalidClient;
    }

    public void setInvalidClient(boolean invalidClient) {
        this.invalidClient = invalidClient;
    }

    public Double getMileageRate() {
        return mileageRate;
    }

    public void setMileageRate(Double mileageRate) {
        this.mileageRate = mileageRate;
    }

    public Double getRateVatable() {
        return rateVatable;
    }

    public void setRateVatable(Double rateVatable) {
        this.rateVatable = rateVatable;
    }

    /**
     * The getter keeps the get prefix rather than is, matching getInvalidClient, so code that
     * looks up accessors by name must use getPrivateMileage.
     */
    public boolean getPrivateMileage() { return privateMileage; }

    public void setPrivateMileage(boolean privateMileage) { this.privateMileage = privateMileage; }

    public Double getCarbonEmission() {
        return carbonEmission;
    }

    public void setCarbonEmission(Double carbonEmission) {
        this.carbonEmission = carbonEmission;
    }

    public Double getAirDistance() {
        return airDistance;
    }

    public void setAirDistance(Double airDistance) {
        this.airDistance = airDistance;
    }

    public VehicleSizeAndFuel getVehicleSizeandFuel() {
        return vehicleSizeandFuel;
    }

    public void setVehicleSizeandFuel(VehicleSizeAndFuel vehicleSizeandFuel) {
        this.vehicleSizeandFuel = vehicleSizeandFuel;
    }

    public Double getNumberofPerdiemUnits() {
        return numberofPerdiemUnits;
    }

    public void setNumberofPerdiemUnits(Double numberofPerdiemUnits) {
        this.numberofPerdiemUnits = numberofPerdiemUnits;
    }

    public String getPerdiemCode() {
        return perdiemCode;
    }

    public void setPerdiemCode(String perdiemCode) {
        this.perdiemCode = perdiemCode;
    }

    public Double getPerdiemRate() {
        return perdiemRate;
    }

    public void setPerdiemRate(Double perdiemRate) {
        this.perdiemRate = perdiemRate;
    }

    public Integer getPerdiemVersion() {
        return perdiemVersion;
    }

    public void setPerdiemVersion(Integer perdiemVersion) {
        this.perdiemVersion = perdiemVersion;
    }

    public List<PerdiemClaimItem> getPerdiemClaimItem() {
        return perdiemClaimItem;
    }

    /**
     * The list is stored by reference with no copy, so the caller and this item share the same
     * per-diem entries afterwards.
     */
    public void setPerdiemClaimItem(List<PerdiemClaimItem> perdiemClaimItem) {
        this.perdiemClaimItem = perdiemClaimItem;
    }

    public Vendor getVendorBySubVendor() {
        return vendorBySubVendor;
    }

    public void setVendorBySubVendor(Vendor vendorBySubVendor) {
        this.vendorBySubVendor = vendorBySubVendor;
    }

    public String getMapSnapshotUrl() {
        return mapSnapshotUrl;
    }

    public void setMapSnapshotUrl(String mapSnapshotUrl) {
        this.mapSnapshotUrl = mapSnapshotUrl;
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


    /**
     * Availability is stored as a free string rather than a Boolean, and no value is checked, so
     * any text, including empty, is accepted.
     */
    public void setReceiptAvailable(String receiptAvailable) {
        this.receiptAvailable = receiptAvailable;
    }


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

    public String getCo2DatasetName() {
        return co2DatasetName;
    }

    public void setCo2DatasetName(String co2DatasetName) {
        this.co2DatasetName = co2DatasetName;
    }

    public Long getCo2DatasetYear() {
        return co2DatasetYear;
    }

    public void setCo2DatasetYear(Long co2DatasetYear) {
        this.co2DatasetYear = co2DatasetYear;
    }
}
