/*
 * Carries one split of a claim item across Android components as a Parcelable and orders splits by
 * their split item number. A split holds amount, percentage, VAT, category, client and vendor ids
 * with some names, and two flags. writeToParcel and the Parcel constructor share a fixed field
 * order that forms the parcel layout, and CREATOR links that constructor to the platform. The two
 * boolean flags travel as the strings "true" or "false". id, serialNo and isCreditCard are not
 * parcelled, so they come back null after a round trip.
 */
package com.tellatec.WebexpensesUI3.rewrite.parcelableModels;

import android.os.Parcel;
import android.os.Parcelable;

public class SplitPm implements Parcelable, Comparable<SplitPm> {
	private String id;
	private String amount;
	private String percentage;
	private String vat;
	private String categoryId;
	private String categoryName;
	private String clientId;
	private String subclientId;
	private String subclientName;
	private String vendorId;
	private String subVendorId;
	private String subVendorName;
	private String description;
	private String serialNo;
	private String splitItemNumber;
	private String parentClaimItemId;
	private String rowId;
	private String claimItemId;
	private String additionalDescription;
	/**
	 * Boxed, so it starts as null rather than false; it is not part of the parcel.
	 */
	private Boolean isCreditCard;
	/**
	 * This flag and privateMileage default to false with the no-arg constructor and are parcelled
	 * as text.
	 */
	private boolean invalidClient;
	private boolean privateMileage;
	
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPercentage() {
		return percentage;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	public String getVat() {
		return vat;
	}
	public void setVat(String vat) {
		this.vat = vat;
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
	public String getSubVendorId() {
		return subVendorId;
	}
	public void setSubVendorId(String subVendorId) {
		this.subVendorId = subVendorId;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getClaimItemId() {
		return claimItemId;
	}
	public void setClaimItemId(String claimItemId) {
		this.claimItemId = claimItemId;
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
	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	public String getAdditionalDescription() {
		return additionalDescription;
	}
	public void setAdditionalDescription(String additionalDescription) {
		this.additionalDescription = additionalDescription;
	}
	public String getSubclientName() {
		return subclientName;
	}
	public void setSubclientName(String subclientName) {
		this.subclientName = subclientName;
	}
	public String getSubVendorName() {
		return subVendorName;
	}
	public void setSubVendorName(String subVendorName) {
		this.subVendorName = subVendorName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	/**
	 * Sets every field except serialNo and isCreditCard. id is stored here even though the parcel
	 * does not carry it.
	 */
	public SplitPm(String id, String amount, String percentage, String vat,
			String categoryId, String categoryName, String clientId,
			String subclientId, String subclientName, String vendorId,
			String subVendorId, String subVendorName, String description,
			String splitItemNumber, String parentClaimItemId, String rowId,
			String claimItemId, String additionalDescription, 
			boolean invalidClient, boolean privateMileage) {
		super();
		this.id = id;
		this.amount = amount;
		this.percentage = percentage;
		this.vat = vat;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.clientId = clientId;
		this.subclientId = subclientId;
		this.subclientName = subclientName;
		this.vendorId = vendorId;
		this.subVendorId = subVendorId;
		this.subVendorName = subVendorName;
		this.description = description;
		this.splitItemNumber = splitItemNumber;
		this.parentClaimItemId = parentClaimItemId;
		this.rowId = rowId;
		this.claimItemId = claimItemId;
		this.additionalDescription = additionalDescription;
		this.invalidClient = invalidClient;
		this.privateMileage = privateMileage;
	}
	/**
	 * Leaves all strings null and both flags false, for objects built up one field at a time
	 * through the setters.
	 */
	public SplitPm(){
		
	}
	
	/**
	 * Reads in the same order that writeToParcel writes. Because id is not in the parcel, the
	 * first string read is amount. Reordering either side puts every later value into the wrong
	 * field.
	 */
	public SplitPm(Parcel in){
		this.amount = in.readString();
		this.percentage = in.readString();
		this.vat = in.readString();
		this.categoryId = in.readString();
		this.categoryName = in.readString();
		this.clientId = in.readString();
		this.subclientId = in.readString();
		this.subclientName = in.readString();
		this.vendorId = in.readString();
		this.subVendorId = in.readString();
		this.subVendorName = in.readString();
		this.description = in.readString();
		this.splitItemNumber = in.readString();
		this.parentClaimItemId = in.readString();
		this.rowId = in.readString();
		this.claimItemId = in.readString();
		this.additionalDescription = in.readString();
		// Boolean.valueOf(String) returns true only for "true" in any letter case, so null or any
		// other text becomes false.
		this.invalidClient = Boolean.valueOf(in.readString());
		this.privateMileage = Boolean.valueOf(in.readString());
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor line for line.
		dest.writeString(this.amount);
		dest.writeString(this.percentage);
		dest.writeString(this.vat);
		dest.writeString(this.categoryId);
		dest.writeString(this.categoryName);
		dest.writeString(this.clientId);
		dest.writeString(this.subclientId);
		dest.writeString(this.subclientName);
		dest.writeString(this.vendorId);
		dest.writeString(this.subVendorId);
		dest.writeString(this.subVendorName);
		dest.writeString(this.description);
		dest.writeString(this.splitItemNumber);
		dest.writeString(this.parentClaimItemId);
		dest.writeString(this.rowId);
		dest.writeString(this.claimItemId);
		dest.writeString(this.additionalDescription);
		// Booleans are written as text, for example true becomes "true", and the reader turns them
		// back with Boolean.valueOf.
		dest.writeString(Boolean.toString(this.invalidClient));
		dest.writeString(Boolean.toString(this.privateMileage));
	}
	/**
	 * Android uses this static field to rebuild splits from a Parcel and to size typed arrays.
	 */
	public static final Parcelable.Creator<SplitPm> CREATOR = new Parcelable.Creator<SplitPm>() {

		@Override
		public SplitPm createFromParcel(Parcel source) {
			return new SplitPm(source);
		}

		@Override
		public SplitPm[] newArray(int size) {
			return new SplitPm[size];
		}
	};
	
	//For sorting the splits
	@Override
	public int compareTo(SplitPm another) {
		// Orders splits by splitItemNumber as text. A null number sorts before any non-null one,
		// and two nulls compare equal. Two non-null values use String.compareTo, so "10" sorts
		// before "2" because '1' is less than '2'.
		if (getSplitItemNumber() != null)
			return another.getSplitItemNumber() == null ? 1 : getSplitItemNumber()
					.compareTo(another.getSplitItemNumber());
		else
		{
			// When this split's number is null, the result is 0 against another null and -1
			// otherwise. This mirrors the 1 returned above, so swapping the two operands flips the
			// sign.
			if (another.getSplitItemNumber() == null)
				return 0;
			else
				return -1;
		}
	}
	public boolean isInvalidClient() {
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

	

}
