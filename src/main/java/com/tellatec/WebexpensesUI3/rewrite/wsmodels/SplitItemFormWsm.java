/*
 * Describes one split line of an expense item, with amount or percentage, category, client, vendor
 * and VAT details, and parcels it for passing between Android components. writeToParcel and the
 * private Parcel constructor must visit the fields in the same order with matching read and write
 * calls. The Long ids and splitItemNumber go through writeValue and keep null. The Double fields,
 * both descriptions and the deleted flag are written as primitives or defaults, so after a round
 * trip they are never null.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class SplitItemFormWsm implements Parcelable {
    private Long id;
    private Long categoryId;
    private Double amount;
    private Double percentage;
    private String description;
    private String additionalDescription;
    private Long clientId;
    private Long subClientId;
    private Long vendorId;
    private Long subVendorId;
    private Integer splitItemNumber;
    private Double vatAmount;
    private Long vatRateId;
    /**
     * Null is parcelled as 0 just like false, and it comes back as false.
     */
    private Boolean deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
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

    public Integer getSplitItemNumber() {
        return splitItemNumber;
    }

    public void setSplitItemNumber(Integer splitItemNumber) {
        this.splitItemNumber = splitItemNumber;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }

    public void setAdditionalDescription(String additionalDescription) {
        this.additionalDescription = additionalDescription;
    }

    public SplitItemFormWsm() {}

    /**
     * Mirrors writeToParcel step by step, so a new field needs its read at the same position as
     * its write.
     */
    private SplitItemFormWsm(Parcel parcel) {
        this.id = (Long)parcel.readValue(Long.class.getClassLoader());
        this.categoryId = (Long)parcel.readValue(Long.class.getClassLoader());
        // readDouble returns a primitive, so a null amount written as 0 returns as 0.0, not null;
        // percentage and vatAmount behave the same way.
        this.amount = parcel.readDouble();
        this.percentage = parcel.readDouble();
        this.description = parcel.readString();
        this.additionalDescription = parcel.readString();
        this.clientId = (Long)parcel.readValue(Long.class.getClassLoader());
        this.subClientId = (Long)parcel.readValue(Long.class.getClassLoader());
        this.vendorId = (Long)parcel.readValue(Long.class.getClassLoader());
        this.subVendorId = (Long)parcel.readValue(Long.class.getClassLoader());
        // The Integer class loader matches the Integer boxed by writeValue, and a null number
        // survives the round trip.
        this.splitItemNumber = (Integer)parcel.readValue(Integer.class.getClassLoader());
        this.vatAmount = parcel.readDouble();
        this.vatRateId = (Long)parcel.readValue(Long.class.getClassLoader());
        // Turns the 1 or 0 written for deleted back into a Boolean.
        this.deleted = parcel.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(this.id);
        parcel.writeValue(this.categoryId);
        // Because of the 0 default, a split with no amount cannot be told apart after parcelling
        // from one whose amount is zero.
        parcel.writeDouble(this.amount != null ? this.amount : 0);
        parcel.writeDouble(this.percentage != null ? this.percentage : 0);
        // Null descriptions are written as empty strings, so the receiving side sees "" rather
        // than null.
        parcel.writeString(this.description != null ? this.description : "");
        parcel.writeString(this.additionalDescription != null ? this.additionalDescription : "");
        parcel.writeValue(this.clientId);
        parcel.writeValue(this.subClientId);
        parcel.writeValue(this.vendorId);
        parcel.writeValue(this.subVendorId);
        parcel.writeValue(this.splitItemNumber);
        parcel.writeDouble(this.vatAmount != null ? this.vatAmount : 0);
        parcel.writeValue(this.vatRateId);
        // The null check runs first, so unboxing a null deleted cannot throw; null and false both
        // write 0.
        parcel.writeInt(this.deleted != null && this.deleted ? 1 : 0);
    }

    /**
     * Android uses this entry point to rebuild instances from a parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<SplitItemFormWsm> CREATOR = new Parcelable.Creator<SplitItemFormWsm>() {
        @Override
        public SplitItemFormWsm createFromParcel(Parcel parcel) {
            return new SplitItemFormWsm(parcel);
        }

        @Override
        public SplitItemFormWsm[] newArray(int size) {
            return new SplitItemFormWsm[size];
        }
    };
}
