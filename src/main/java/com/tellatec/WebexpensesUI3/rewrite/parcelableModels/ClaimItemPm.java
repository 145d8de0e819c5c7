/*
 * Holds one expense line's fields as strings plus a sync-error flag, so the item can be passed
 * between Android components inside a Parcel. Callers fill and read the fields through setters and
 * getters. writeToParcel flattens the fields, and CREATOR rebuilds an object through the Parcel
 * constructor, which must read the same fields in the same order. Fourteen strings and the flag
 * are carried across; clientApprover and clientAccountsClerk are not.
 */
package com.tellatec.WebexpensesUI3.rewrite.parcelableModels;

import android.os.Parcel;
import android.os.Parcelable;

public class ClaimItemPm implements Parcelable {
	
	private String amount;
	private String vat;
	private String category;
	private String categoryName;
	private String client;
	private String subclient;
	private String vendor;
	private String subVendor;
	private String description;
	private String additionalDescription;
	private String vatRate;
	/**
	 * Carried in the parcel as an int: 1 for true and 0 for false.
	 */
	private boolean isSyncError;
	private String date;
	/**
	 * This field and clientAccountsClerk are neither written to nor read from the parcel, so a
	 * rebuilt copy has null here until the setter is called again.
	 */
	private String clientApprover;
	private String clientAccountsClerk;
	
	
	private String currencyId;
	private String currencyName;
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getVat() {
		return vat;
	}
	public void setVat(String vat) {
		this.vat = vat;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getClient() {
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public String getSubclient() {
		return subclient;
	}
	public void setSubclient(String subclient) {
		this.subclient = subclient;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getSubVendor() {
		return subVendor;
	}
	public void setSubVendor(String subVendor) {
		this.subVendor = subVendor;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getVatRate() {
		return vatRate;
	}
	public void setVatRate(String vatRate) {
		this.vatRate = vatRate;
	}
	public String getAdditionalDescription() {
		return additionalDescription;
	}
	public void setAdditionalDescription(String additionalDescription) {
		this.additionalDescription = additionalDescription;
	}
	public boolean isSyncError() {
		return isSyncError;
	}
	public void setSyncError(boolean isSyncError) {
		this.isSyncError = isSyncError;
	}
	
	/**
	 * Leaves every string null and the flag false; callers fill the object through the setters.
	 */
	public ClaimItemPm() {
		
	}
	
	
	/**
	 * Sets eleven fields. categoryName, date, currencyId, currencyName, clientApprover and
	 * clientAccountsClerk stay null until their setters are called.
	 */
	public ClaimItemPm(String amount, String vat, String category,
			String client, String subclient, String vendor, String subVendor,
			String description, String additionalDescription, String vatRate, 
			boolean isSyncError) {
		super();
		this.amount = amount;
		this.vat = vat;
		this.category = category;
		this.client = client;
		this.subclient = subclient;
		this.vendor = vendor;
		this.subVendor = subVendor;
		this.description = description;
		this.additionalDescription = additionalDescription;
		this.vatRate = vatRate;
		this.isSyncError = isSyncError;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A Parcel holds no field
	 * names, so adding, removing or moving a field in one method and not the other shifts every
	 * later value into the wrong field.
	 */
	public ClaimItemPm(Parcel in){
		this.amount = in.readString();
		this.vat = in.readString();
		this.category = in.readString();
		this.categoryName = in.readString();
		this.client = in.readString();
		this.subclient = in.readString();
		this.vendor = in.readString();
		this.subVendor = in.readString();
		this.description = in.readString();
		this.additionalDescription = in.readString();
		this.date = in.readString();
		this.currencyId = in.readString();
		this.currencyName = in.readString();
		this.vatRate = in.readString();
		// Any int other than 1 is read back as false.
		this.isSyncError = (in.readInt() == 1) ? true : false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout that the Parcel constructor consumes, so keep both lists in
		// step.
		dest.writeString(this.amount);
		dest.writeString(this.vat);
		dest.writeString(this.category);
		dest.writeString(this.categoryName);
		dest.writeString(this.client);
		dest.writeString(this.subclient);
		dest.writeString(this.vendor);
		dest.writeString(this.subVendor);
		dest.writeString(this.description);
		dest.writeString(this.additionalDescription);
		dest.writeString(this.date);
		dest.writeString(this.currencyId);
		dest.writeString(this.currencyName);
		dest.writeString(this.vatRate);
		// The flag is written last as an int, matching the final readInt in the constructor.
		dest.writeInt((this.isSyncError) ? 1 : 0);
	}

	/**
	 * Android uses this static field to rebuild objects from a Parcel; newArray sizes arrays for
	 * typed-array reads.
	 */
	public static final Parcelable.Creator<ClaimItemPm> CREATOR = new Parcelable.Creator<ClaimItemPm>() {

		@Override
		public ClaimItemPm createFromParcel(Parcel source) {
			return new ClaimItemPm(source);
		}

		@Override
		public ClaimItemPm[] newArray(int size) {
			return new ClaimItemPm[size];
		}
	};
	public String getCurrencyId() {
		return currencyId;
	}
	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}
	public String getCurrencyName() {
		return currencyName;
	}
	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getClientApprover() {
		return clientApprover;
	}
	public void setClientApprover(String clientApprover) {
		this.clientApprover = clientApprover;
	}
	public String getClientAccountsClerk() {
		return clientAccountsClerk;
	}
	public void setClientAccountsClerk(String clientAccountsClerk) {
		this.clientAccountsClerk = clientAccountsClerk;
	}

}
