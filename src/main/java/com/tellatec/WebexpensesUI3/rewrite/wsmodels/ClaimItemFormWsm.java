/*
 * Holds one expense claim item as a mutable bean, with plain getters and setters over ids,
 * amounts, travel and mileage details, carbon data, nested attendees, split items and a per-diem
 * form, and lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must write and read the same fields in exactly the same order, because the parcel
 * carries no field names. Many nullable wrapper fields are flattened to primitives with defaults
 * on the way out, so a rebuilt copy is not always equal to its source: a null can come back as
 * 0.0, 1.0, 1, false or a fixed string.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;

import java.util.ArrayList;
import java.util.List;

public class ClaimItemFormWsm implements Parcelable {
    private Long id;
    private Long claimId;
    /**
     * Written to a parcel as an int, with null replaced by 1, so a copy made through CREATOR never
     * has a null item number.
     */
    private Integer itemNumber;
    private Long countryId;
    private Long CategoryId;
    private Long expenseDate;
    private Double amount;
    private Long currencyId;
    /**
     * A null rate is parcelled as 1.0, while the other Double fields written with writeDouble fall
     * back to 0.0. For example, a null fxRate and a null amount come back from a parcel as 1.0 and
     * 0.0.
     */
    private Double fxRate;
    private String description;
    private Long clientId;
    private Long subClientId;
    private Long vendorId;
    private Long subVendorId;
    private Double vatRate;
    private Double vatAmount;
    private Long vatRateId;
    private String travelFrom;
    private String travelTo;
    private String travelVia;
    /**
     * A null value is parcelled as the string "[]", unlike most other text fields, which fall back
     * to an empty string.
     */
    private String travelDetails;
    private Boolean returnJourney;
    private Boolean distanceChanged;
    private Double actualDistance;
    private Double numberofMileageUnits;
    /**
     * Not written by writeToParcel, so an instance rebuilt from a parcel has this field null.
     */
    private Double bingMapsMileageUnits;
    private Double distance;
    private Boolean hasClaimItemAttachment;
    private Long dateModified;
    private Long mobileId;
    /**
     * A null source is parcelled as "SMS", so a rebuilt copy has a non-null source.
     */
    private String source;
    private Double amendFxRate;
    private Boolean fxRateExchange;
    private Boolean deleted;
    /**
     * Not part of the parcel, so a copy made through CREATOR has a null receipts list.
     */
    private List<ReceiptModelWsm> receipts;
    private List<AttendeeWsm> attendees;
    private List<SplitItemFormWsm> splitItemList;
    private Integer noOfSpentUnits;
    private Boolean draft;
    private Long userByApprover;
    private Long userByAccountsClerk;
    private Boolean clientApprovalEnabled;
    private String freeText;
    private String ccAdditionalDescription;
    /**
     * This field and privateMileage are primitives, unlike most flags here, so they default to
     * false and are parcelled without a null check.
     */
    private boolean invalidClient;
    private boolean privateMileage;
    private Double carbonEmission;
    private Double airDistance;
    /**
     * A null value is parcelled as "-1", so a rebuilt copy holds that string instead of null.
     */
    private String vehicleSizeandFuel;
    private PerDiemFormWsm perDiemForm;
    private Long mileageRateId;
    private Long mileageRateDurationId;
    private String mapSnapshotUrl;
    private String outOfPolicyDescription;
    /**
     * Written with writeString and no fallback, so unlike the other text fields a null here is not
     * replaced by a default.
     */
    private String receiptAvailable;
    private boolean firstReceiptAdded;
    /**
     * New instances start at NO_OFFSET. This field is stored separately from
     * offsetMileageTypeOrdinal, and neither setter updates the other, so the two can hold values
     * that do not match.
     */
    private OffsetMileageTypes offsetMileageType = OffsetMileageTypes.NO_OFFSET;

    /**
     * Parcelled with writeValue, so unlike the Double fields written with writeDouble, a null is
     * preserved.
     */
    private Double offsetMiles;

    private String co2DatasetName;

    private Long co2DatasetYear;

    /**
     * A plain int, so it defaults to 0 and is parcelled as is.
     */
    private int offsetMileageTypeOrdinal;

    private Long creditCardItemId;

    private boolean corporateCardSIP = false;

    /**
     * Leaves every field at its declared default: offsetMileageType is NO_OFFSET, primitives are
     * false or 0, and everything else, including the three lists, is null.
     */
    public ClaimItemFormWsm() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getClaimId() {
        return claimId;
    }

    public void setClaimId(Long claimId) {
        this.claimId = claimId;
    }

    public Integer getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(Integer itemNumber) {
        this.itemNumber = itemNumber;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    /**
     * Reads the capitalised CategoryId field. The setter below assigns it without "this." because
     * the parameter name differs from the field only in case.
     */
    public Long getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(Long categoryId) {
        CategoryId = categoryId;
    }

    public Long getExpenseDate() {
        return expenseDate;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public Long getSubClientId() {
        return subClientId;
    }

    public void setSubClientId(Long subClientId) {
        this.subClientId = subClientId;
    }

    public Long getVendorId() {
        return vendorId;
    }

    public void setVendorId(Long vendorId) {
        this.vendorId = vendorId;
    }

    public Long getSubVendorId() {
        return subVendorId;
    }

    public void setSubVendorId(Long subVendorId) {
        this.subVendorId = subVendorId;
    }

    public Double getVatRate() {
        return vatRate;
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

    public Long getVatRateId() {
        return vatRateId;
    }

    public void setVatRateId(Long vatRateId) {
        this.vatRateId = vatRateId;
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

    public Double getActualDistance() {
        return actualDistance;
    }

    public void setActualDistance(Double actualDistance) {
        this.actualDistance = actualDistance;
    }

    public Double getNumberofMileageUnits() {
        return numberofMileageUnits;
    }

    public void setNumberofMileageUnits(Double numberofMileageUnits) {
        this.numberofMileageUnits = numberofMileageUnits;
    }

    public Double getBingMapsMileageUnits() {
        return bingMapsMileageUnits;
    }

    public void setBingMapsMileageUnits(Double bingMapsMileageUnits) {
        this.bingMapsMileageUnits = bingMapsMileageUnits;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Boolean getHasClaimItemAttachment() {
        return hasClaimItemAttachment;
    }

    public void setHasClaimItemAttachment(Boolean hasClaimItemAttachment) {
        this.hasClaimItemAttachment = hasClaimItemAttachment;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public Long getMobileId() {
        return mobileId;
    }

    public void setMobileId(Long mobileId) {
        this.mobileId = mobileId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Double getAmendFxRate() {
        return amendFxRate;
    }

    public void setAmendFxRate(Double amendFxRate) {
        this.amendFxRate = amendFxRate;
    }

    public Boolean getFxRateExchange() {
        return fxRateExchange;
    }

    public void setFxRateExchange(Boolean fxRateExchange) {
        this.fxRateExchange = fxRateExchange;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public List<ReceiptModelWsm> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<ReceiptModelWsm> receipts) {
        this.receipts = receipts;
    }

    public List<AttendeeWsm> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<AttendeeWsm> attendees) {
        this.attendees = attendees;
    }

    public List<SplitItemFormWsm> getSplitItemList() {
        return splitItemList;
    }

    public void setSplitItemList(List<SplitItemFormWsm> splitItemList) {
        this.splitItemList = splitItemList;
    }

    public Integer getNoOfSpentUnits() {
        return noOfSpentUnits;
    }

    public void setNoOfSpentUnits(Integer noOfSpentUnits) {
        this.noOfSpentUnits = noOfSpentUnits;
    }

    public Boolean getDraft() {
        return draft;
    }

    public void setDraft(Boolean draft) {
        this.draft = draft;
    }

    public Long getUserByApprover() {
        return userByApprover;
    }

    public void setUserByApprover(Long userByApprover) {
        this.userByApprover = userByApprover;
    }

    public Long getUserByAccountsClerk() {
        return userByAccountsClerk;
    }

    public void setUserByAccountsClerk(Long userByAccountsClerk) {
        this.userByAccountsClerk = userByAccountsClerk;
    }

    public Boolean getClientApprovalEnabled() {
        return clientApprovalEnabled;
    }

    public void setClientApprovalEnabled(Boolean clientApprovalEnabled) {
        this.clientApprovalEnabled = clientApprovalEnabled;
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
     * Returns a primitive, so the result is false when the field was never set, unlike the Boolean
     * getters above, which can return null.
     */
    public boolean getInvalidClient() {
        return invalidClient;
    }

    public void setInvalidClient(boolean invalidClient) {
        this.invalidClient = invalidClient;
    }

    public boolean getPrivateMileage() {
        return privateMileage;
    }

    public void setPrivateMileage(boolean privateMileage) {
        this.privateMileage = privateMileage;
    }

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

    public String getVehicleSizeandFuel() {
        return vehicleSizeandFuel;
    }

    public void setVehicleSizeandFuel(String vehicleSizeandFuel) {
        this.vehicleSizeandFuel = vehicleSizeandFuel;
    }

    public PerDiemFormWsm getPerDiemForm() {
        return perDiemForm;
    }

    public void setPerDiemForm(PerDiemFormWsm perDiemForm) {
        this.perDiemForm = perDiemForm;
    }

    public Long getMileageRateId() {
        return mileageRateId;
    }

    public void setMileageRateId(Long mileageRateId) {
        this.mileageRateId = mileageRateId;
    }

    public Long getMileageRateDurationId() {
        return mileageRateDurationId;
    }

    public void setMileageRateDurationId(Long mileageRateDurationId) {
        this.mileageRateDurationId = mileageRateDurationId;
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

    /**
     * Independent of getOffsetMileageType: the ordinal is stored and parcelled as its own int and
     * is not derived from the enum.
     */
    public int getOffsetMileageTypeOrdinal() {
        return offsetMileageTypeOrdinal;
    }

    public void setOffsetMileageTypeOrdinal(int offsetMileageTypeOrdinal) {
        this.offsetMileageTypeOrdinal = offsetMileageTypeOrdinal;
    }

    public boolean isCorporateCardSIP() {
        return corporateCardSIP;
    }

    public void setCorporateCardSIP(boolean corporateCardSIP) {
        this.corporateCardSIP = corporateCardSIP;
    }

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor, the one content flag
     * Parcelable defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in a fixed order: the two typed lists, the per-diem form, Doubles, ints, booleans as
     * 1 or 0, Strings, nullable Longs through writeValue, and then the carbon, offset, card and
     * receipt fields. Any step changed, inserted or removed here needs the same change at the same
     * position in the Parcel constructor, or every later field is read from the wrong bytes.
     * receipts and bingMapsMileageUnits are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads each list into a new ArrayList, so a copy holds a non-null list
        // even when the source list was null.
        dest.writeTypedList(attendees);
        dest.writeTypedList(splitItemList);
        // writeParcelable records the concrete class, so the reader needs a class loader to
        // rebuild it. A null form is allowed.
        dest.writeParcelable(perDiemForm, flags);
        // Each nullable Double is unboxed by writeDouble, so a null must be replaced first;
        // without the check a null field would throw here.
        dest.writeDouble(actualDistance != null ? actualDistance : 0.0);
        dest.writeDouble(amendFxRate != null ? amendFxRate : 0.0);
        dest.writeDouble(amount != null ? amount : 0.0);
        dest.writeDouble(distance != null ? distance : 0.0);
        dest.writeDouble(fxRate != null ? fxRate : 1.0);
        dest.writeDouble(numberofMileageUnits != null ? numberofMileageUnits : 0.0);
        dest.writeDouble(vatAmount != null ? vatAmount : 0.0);
        dest.writeDouble(vatRate != null ? vatRate : 0.0);
        dest.writeDouble(airDistance != null ? airDistance :0.0);
        dest.writeDouble(carbonEmission != null ? carbonEmission : 0.0);
        dest.writeInt(itemNumber != null ? itemNumber : 1);
        dest.writeInt(noOfSpentUnits != null ? noOfSpentUnits : 0);
        // Null and false both become 0, so a null Boolean is read back as false. For example, a
        // null draft arrives as Boolean.FALSE.
        dest.writeInt(clientApprovalEnabled != null && clientApprovalEnabled ? 1 : 0);
        dest.writeInt(deleted != null && deleted ? 1 : 0);
        dest.writeInt(distanceChanged != null && distanceChanged ? 1 : 0);
        dest.writeInt(draft != null && draft ? 1 : 0);
        dest.writeInt(fxRateExchange != null && fxRateExchange ? 1 : 0);
        dest.writeInt(hasClaimItemAttachment != null && hasClaimItemAttachment ? 1 : 0);
        dest.writeInt(invalidClient ? 1 : 0);
        dest.writeInt(privateMileage ? 1 : 0);
        dest.writeInt(returnJourney != null && returnJourney ? 1 : 0);
        dest.writeString(ccAdditionalDescription != null ? ccAdditionalDescription : "");
        dest.writeString(description != null ? description : "");
        dest.writeString(freeText != null ? freeText : "");
        dest.writeString(source != null ? source : "SMS");
        dest.writeString(travelFrom != null ? travelFrom : "");
        dest.writeString(travelTo != null ? travelTo : "");
        dest.writeString(travelVia != null ? travelVia : "");
        dest.writeString(travelDetails != null ? travelDetails : "[]");
        dest.writeString(mapSnapshotUrl != null ? mapSnapshotUrl : "");
        dest.writeString(outOfPolicyDescription != null ? outOfPolicyDescription :"");
        // writeValue tags each value with its type, so null Long ids survive the round trip as
        // null, unlike the Double and Boolean fields above.
        dest.writeValue(CategoryId);
        dest.writeValue(claimId);
        dest.writeValue(clientId);
        dest.writeValue(countryId);
        dest.writeValue(currencyId);
        dest.writeValue(dateModified);
        dest.writeValue(expenseDate);
        dest.writeValue(id);
        dest.writeValue(mileageRateDurationId);
        dest.writeValue(mileageRateId);
        dest.writeValue(mobileId);
        dest.writeValue(subClientId);
        dest.writeValue(subVendorId);
        dest.writeValue(userByAccountsClerk);
        dest.writeValue(userByApprover);
        dest.writeValue(vatRateId);
        dest.writeValue(vendorId);
        dest.writeString(vehicleSizeandFuel != null ? vehicleSizeandFuel : "-1");
        dest.writeString(co2DatasetName != null ? co2DatasetName : "");
        dest.writeValue(co2DatasetYear);
        dest.writeValue(creditCardItemId);
        // The enum goes through Java serialization, which stores a constant by its name, so
        // reordering the enum's constants does not change what is read back. A null type stays
        // null.
        dest.writeSerializable(offsetMileageType);
        dest.writeValue(offsetMiles);
        dest.writeInt(offsetMileageTypeOrdinal);
        dest.writeInt(corporateCardSIP ? 1 : 0);
        dest.writeString(receiptAvailable);
        // The last value written. Any new field has to be appended after this line and after the
        // matching read at the end of the Parcel constructor.
        dest.writeInt(firstReceiptAdded ? 1 : 0);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a parcel. Each
     * createFromParcel call delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ClaimItemFormWsm> CREATOR =
            new Parcelable.Creator<ClaimItemFormWsm>() {
                @Override
                public ClaimItemFormWsm createFromParcel(Parcel source) {
                    return new ClaimItemFormWsm(source);
                }

                @Override
                public ClaimItemFormWsm[] newArray(int size) {
                    return new ClaimItemFormWsm[size];
                }
            };

    /**
     * Mirrors writeToParcel exactly: each read consumes the next value written there, so the order
     * of these lines is the wire format. Fields that were given defaults on write come back as
     * those defaults.
     */
    public ClaimItemFormWsm(Parcel in) {
        // readTypedList fills a list it is given rather than returning one, so an ArrayList is
        // supplied first. The field is still unassigned at this point in the constructor, so a new
        // list is created each time.
        attendees = attendees == null ? new ArrayList<AttendeeWsm>() : attendees;
        in.readTypedList(attendees, AttendeeWsm.CREATOR);
        splitItemList = splitItemList == null ? new ArrayList<SplitItemFormWsm>() : splitItemList;
        in.readTypedList(splitItemList, SplitItemFormWsm.CREATOR);
        // The class loader of PerDiemFormWsm lets the Parcel resolve the class name written by
        // writeParcelable.
        perDiemForm = in.readParcelable(PerDiemFormWsm.class.getClassLoader());
        // Auto-boxed on assignment, so these ten Double fields are never null after unparcelling.
        actualDistance = in.readDouble();
        amendFxRate = in.readDouble();
        amount = in.readDouble();
        distance = in.readDouble();
        fxRate = in.readDouble();
        numberofMileageUnits = in.readDouble();
        vatAmount = in.readDouble();
        vatRate = in.readDouble();
        airDistance = in.readDouble();
        carbonEmission = in.readDouble();
        // Reads 1 when the source item number was null, because writeToParcel substituted 1.
        itemNumber = in.readInt();
        noOfSpentUnits = in.readInt();
        // Any nonzero int reads as true, and writeToParcel writes only 1 or 0.
        clientApprovalEnabled = in.readInt() != 0;
        deleted = in.readInt() != 0;
        distanceChanged = in.readInt() != 0;
        draft = in.readInt() != 0;
        fxRateExchange = in.readInt() != 0;
        hasClaimItemAttachment = in.readInt() != 0;
        invalidClient = in.readInt() != 0;
        privateMileage = in.readInt() != 0;
        returnJourney = in.readInt() != 0;
        ccAdditionalDescription = in.readString();
        description = in.readString();
        freeText = in.readString();
        // Holds "SMS" when the source had a null source value.
        source = in.readString();
        travelFrom = in.readString();
        travelTo = in.readString();
        travelVia = in.readString();
        travelDetails = in.readString();
        mapSnapshotUrl = in.readString();
        outOfPolicyDescription = in.readString();
        // readValue returns Object, so a cast is needed. A null written by writeValue reads back
        // as null and casts without error.
        CategoryId = (Long) in.readValue(Long.class.getClassLoader());
        claimId = (Long) in.readValue(Long.class.getClassLoader());
        clientId = (Long) in.readValue(Long.class.getClassLoader());
        countryId = (Long) in.readValue(Long.class.getClassLoader());
        currencyId = (Long) in.readValue(Long.class.getClassLoader());
        dateModified = (Long) in.readValue(Long.class.getClassLoader());
        expenseDate = (Long) in.readValue(Long.class.getClassLoader());
        id = (Long) in.readValue(Long.class.getClassLoader());
        mileageRateDurationId = (Long) in.readValue(Long.class.getClassLoader());
        mileageRateId = (Long) in.readValue(Long.class.getClassLoader());
        mobileId = (Long) in.readValue(Long.class.getClassLoader());
        subClientId = (Long) in.readValue(Long.class.getClassLoader());
        subVendorId = (Long) in.readValue(Long.class.getClassLoader());
        userByAccountsClerk = (Long) in.readValue(Long.class.getClassLoader());
        userByApprover = (Long) in.readValue(Long.class.getClassLoader());
        vatRateId = (Long) in.readValue(Long.class.getClassLoader());
        vendorId = (Long) in.readValue(Long.class.getClassLoader());
        // "-1" here means the source field was null.
        vehicleSizeandFuel = in.readString();
        co2DatasetName = in.readString();
        co2DatasetYear = (Long) in.readValue(Long.class.getClassLoader());
        creditCardItemId = (Long) in.readValue(Long.class.getClassLoader());
        // Deserializing an enum yields the existing constant, so identity comparisons against
        // OffsetMileageTypes values still work on a copy.
        offsetMileageType = (OffsetMileageTypes) in.readSerializable();
        offsetMiles = (Double) in.readValue(Double.class.getClassLoader());
        offsetMileageTypeOrdinal = in.readInt();
        corporateCardSIP = in.readInt() != 0;
        // Read with no default, so this field mirrors whatever writeString received, including
        // null.
        receiptAvailable = in.readString();
        firstReceiptAdded = in.readInt() != 0;
    }

    public boolean isFirstReceiptAdded() {
        return firstReceiptAdded;
    }

    public void setFirstReceiptAdded(boolean firstReceiptAdded) {
        this.firstReceiptAdded = firstReceiptAdded;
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

    public Long getCreditCardItemId() {
        return creditCardItemId;
    }

    public void setCreditCardItemId(Long creditCardItemId) {
        this.creditCardItemId = creditCardItemId;
    }
}
