/*
 * Holds one receipt's data (identifiers, image bytes, upload and sync flags, and recognition
 * results) and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and CREATOR calls that constructor to
 * rebuild an instance. Only some fields cross the parcel: acrCurrency, acrLogoConfidence,
 * acrLogoDescription, fullImageLoaded, acrAmount, acrDate, acrDescription, acrData, the selected*
 * fields and hasSIPInformation are not written. A rebuilt copy therefore has those fields null, or
 * false for hasSIPInformation.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;

import java.util.Date;

public class ReceiptDbm implements Parcelable {

	private Long acrCurrency;
	private String acrCategory;
	private Float acrLogoConfidence;
	private String acrLogoDescription;
	private Boolean fullImageLoaded;
	private Float acrAmount;
	private Date acrDate;
	private String acrDescription;
	private String acrData;
	private Float selectedAmount;
	private Date selectedDate;
	private String selectedDescription;
	/**
	 * Starts as false rather than null, and because it is never parcelled, every copy rebuilt from
	 * a parcel has false here.
	 */
	private Boolean hasSIPInformation = false;
	

	private String rowId;
	private String receiptId;
	
	private String claimPk;
	private String claimItemPk;
	private String receiptPath;
	private Integer receiptOrientation;
	private String receiptDateTaken;
	/**
	 * Each of the three image arrays travels as a length followed by its bytes; null and empty
	 * arrays both travel as length 0 and come back as null.
	 */
	private byte[] receiptImage;
	private byte[] receiptFullImage;
	private byte[] receiptActualFullImage;
	private String receiptName;
	private Boolean receiptUploaded;
	private String receiptAmazonPath;
	private String receiptType;
	/**
	 * Travels as its ordinal (-1 for null), so reordering the ReceiptSourceType constants changes
	 * which constant a parcelled value maps back to.
	 */
	private ReceiptSourceType resourceRootType;
	private String deletion;
	private String guid;
	private String paymentMethod;
	private String receiptDescription;
	/**
	 * Travels as text, so a null draft is written as "null" and is read back as false.
	 */
	private Boolean draft;
	private Integer syncError;
	private Boolean isGalleryImage;

	/**
	 * Leaves every field null except hasSIPInformation, which is false.
	 */
	public ReceiptDbm(){

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any field added or moved there
	 * must be matched here.
	 */
	public ReceiptDbm(Parcel in){
		this.rowId = in.readString();
		this.receiptId = in.readString();
		this.claimPk = in.readString();
		this.claimItemPk = in.readString();
		this.receiptPath = in.readString();
		// A null orientation was written as 0, so it comes back as 0 rather than null.
		this.receiptOrientation = in.readInt();
		this.receiptDateTaken = in.readString();
		
		// A length of 0 means no bytes follow and the field stays null; otherwise the array is
		// created at the written size, so readByteArray can fill it.
		int receiptImageLength = in.readInt();
		if(receiptImageLength > 0){
			this.receiptImage = new byte[receiptImageLength];
			in.readByteArray(receiptImage);
		}
		
		int receiptFullImageLength = in.readInt();
		if(receiptFullImageLength > 0){
			this.receiptFullImage = new byte[receiptFullImageLength];
			in.readByteArray(receiptFullImage);
		}

		int receiptActualFullImageLength = in.readInt();
		if(receiptActualFullImageLength > 0){
			this.receiptActualFullImage = new byte[receiptActualFullImageLength];
			in.readByteArray(receiptActualFullImage);
		}
		
		this.receiptName = in.readString();
		// readValue keeps a null flag null, unlike the text form used for draft.
		this.receiptUploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.receiptAmazonPath = in.readString();
		this.receiptType = in.readString();
		int ordinalValue = in.readInt();
		// -1 is the null marker; any other value indexes values(), so 0 gives the first constant,
		// and a value outside the range throws ArrayIndexOutOfBoundsException.
		this.resourceRootType = ordinalValue == -1 ? null : ReceiptSourceType.values()[ordinalValue];
		this.deletion = in.readString();
		this.guid = in.readString();
		this.paymentMethod = in.readString();
		this.receiptDescription = in.readString();
		// Boolean.valueOf gives true only for the text "true" (ignoring case); "false" and "null"
		// both give false.
		this.draft = Boolean.valueOf(in.readString());
		// A null syncError was written as 0, so it comes back as 0.
		this.syncError = in.readInt();
		this.isGalleryImage = (Boolean) in.readValue(Boolean.class.getClassLoader());
		// written with writeValue, so it has to be read back with readValue
		this.acrCategory = (String) in.readValue(String.class.getClassLoader());
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	public String getClaimPk() {
		return claimPk;
	}

	public void setClaimPk(String claimPk) {
		this.claimPk = claimPk;
	}

	public String getClaimItemPk() {
		return claimItemPk;
	}

	public void setClaimItemPk(String claimItemPk) {
		this.claimItemPk = claimItemPk;
	}

	public String getReceiptPath() {
		return receiptPath;
	}

	public void setReceiptPath(String receiptPath) {
		this.receiptPath = receiptPath;
	}

	public Integer getReceiptOrientation() {
		return receiptOrientation;
	}

	public void setReceiptOrientation(Integer receiptOrientation) {
		this.receiptOrientation = receiptOrientation;
	}

	public String getReceiptDateTaken() {
		return receiptDateTaken;
	}

	public void setReceiptDateTaken(String receiptDateTaken) {
		this.receiptDateTaken = receiptDateTaken;
	}

	public byte[] getReceiptImage() {
		return receiptImage;
	}

	public void setReceiptImage(byte[] receiptImage) {
		this.receiptImage = receiptImage;
	}

	public byte[] getReceiptFullImage() {
		return receiptFullImage;
	}

	public void setReceiptFullImage(byte[] receiptFullImage) {
		this.receiptFullImage = receiptFullImage;
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

	public Boolean getReceiptUploaded() {
		return receiptUploaded;
	}

	public void setReceiptUploaded(Boolean receiptUploaded) {
		this.receiptUploaded = receiptUploaded;
	}

	public String getReceiptAmazonPath() {
		return receiptAmazonPath;
	}

	public void setReceiptAmazonPath(String receiptAmazonPath) {
		this.receiptAmazonPath = receiptAmazonPath;
	}

	public String getReceiptType() {
		return receiptType;
	}

	public void setReceiptType(String receiptType) {
		this.receiptType = receiptType;
	}

	/**
	 * Stores the enum's getValue() text in receiptType and leaves resourceRootType unchanged; a
	 * null argument throws NullPointerException.
	 */
	public void setReceiptType(ReceiptSourceType receiptSourceType) {
		this.receiptType = receiptSourceType.getValue();
	}

	public ReceiptSourceType getResourceRootType() {
		return resourceRootType;
	}

	public void setResourceRootType(ReceiptSourceType resourceRootType) {
		this.resourceRootType = resourceRootType;
	}

	public String getDeletion() {
		return deletion;
	}

	public void setDeletion(String deletion) {
		this.deletion = deletion;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public Float getAcrAmount() {
		return acrAmount;
	}

	public void setAcrAmount(Float acrAmount) {
		this.acrAmount = acrAmount;
	}

	public Date getAcrDate() {
		return acrDate;
	}

	public void setAcrDate(Date acrDate) {
		this.acrDate = acrDate;
	}

	public String getAcrDescription() {
		return acrDescription;
	}

	public void setAcrDescription(String acrDescription) {
		this.acrDescription = acrDescription;
	}

	public String getAcrData() {
		return acrData;
	}

	public void setAcrData(String acrData) {
		this.acrData = acrData;
	}

	public Float getSelectedAmount() {
		return selectedAmount;
	}

	public void setSelectedAmount(Float selectedAmount) {
		this.selectedAmount = selectedAmount;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	public String getSelectedDescription() {
		return selectedDescription;
	}

	public void setSelectedDescription(String selectedDescription) {
		this.selectedDescription = selectedDescription;
	}

	public String getReceiptDescription() {
		return receiptDescription;
	}

	public void setReceiptDescription(String receiptDescription) {
		this.receiptDescription = receiptDescription;
	}

	public Boolean getFullImageLoaded() {
		return fullImageLoaded;
	}

	public void setFullImageLoaded(Boolean fullImageLoaded) {
		this.fullImageLoaded = fullImageLoaded;
	}

	public String getAcrLogoDescription() {
		return acrLogoDescription;
	}

	public void setAcrLogoDescription(String acrLogoDescription) {
		this.acrLogoDescription = acrLogoDescription;
	}

	public Float getAcrLogoConfidence() {
		return acrLogoConfidence;
	}

	public void setAcrLogoConfidence(Float acrLogoConfidence) {
		this.acrLogoConfidence = acrLogoConfidence;
	}

	public String getAcrCategory() {
		return acrCategory;
	}

	public void setAcrCategory(String acrCategory) {
		this.acrCategory = acrCategory;
	}

	public Long getAcrCurrency() {
		return acrCurrency;
	}

	public void setAcrCurrency(Long acrCurrency) {
		this.acrCurrency = acrCurrency;
	}

	/**
	 * Android uses this static CREATOR to rebuild instances; createFromParcel hands the parcel to
	 * the reading constructor, and newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<ReceiptDbm> CREATOR=new Parcelable.Creator<ReceiptDbm>(){
		@Override
		public ReceiptDbm createFromParcel(Parcel in) {
			return new ReceiptDbm(in);
		}
		@Override
		public ReceiptDbm[] newArray(int size) {
			return new ReceiptDbm[size];
		}
					
	};

	@Override
	public int describeContents() {
		// 0 declares that the parcelled contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in the Parcel constructor.
		dest.writeString(this.rowId);
		dest.writeString(this.receiptId);
		dest.writeString(this.claimPk);
		dest.writeString(this.claimItemPk);
		dest.writeString(this.receiptPath);
		// Null is written as 0, because writeInt cannot carry null.
		dest.writeInt(this.receiptOrientation == null ? 0 : this.receiptOrientation);
		dest.writeString(this.receiptDateTaken);
		// The length prefix lets the reader size the array; null or empty writes only a 0 length.
		if(this.receiptImage != null && this.receiptImage.length > 0){
			dest.writeInt(this.receiptImage.length);
			dest.writeByteArray(this.receiptImage);
		}
		else{
			dest.writeInt(0);
		}
		
		if(this.receiptFullImage != null && this.receiptFullImage.length > 0){
			dest.writeInt(this.receiptFullImage.length);
			dest.writeByteArray(this.receiptFullImage);
		}
		else{
			dest.writeInt(0);
		}

		if(this.receiptActualFullImage != null && this.receiptActualFullImage.length > 0){
			dest.writeInt(this.receiptActualFullImage.length);
			dest.writeByteArray(this.receiptActualFullImage);
		}
		else{
			dest.writeInt(0);
		}
		
		dest.writeString(this.receiptName);
		dest.writeValue(this.receiptUploaded);
		dest.writeString(this.receiptAmazonPath);
		dest.writeString(this.receiptType);
		// Null is written as the -1 marker; otherwise the constant's ordinal is written.
		dest.writeInt(this.resourceRootType == null ? -1 : this.resourceRootType.ordinal());
		dest.writeString(this.deletion);
		dest.writeString(this.guid);
		dest.writeString(this.paymentMethod);
		dest.writeString(this.receiptDescription);
		// String.valueOf turns a null draft into "null", which the reader turns into false.
		dest.writeString(String.valueOf(this.draft));
		// A null syncError is written as 0, so a null syncError and a 0 syncError cannot be told
		// apart after the trip.
		if(this.syncError != null){
			dest.writeInt(this.syncError);
		}else{
			dest.writeInt(0);
		}
		// writeValue is used for the nullable Boolean and String here, so null survives the trip.
		dest.writeValue(this.isGalleryImage);
		dest.writeValue(this.acrCategory);
	}

	public byte[] getReceiptActualFullImage() {
		return receiptActualFullImage;
	}

	public void setReceiptActualFullImage(byte[] receiptActualFullImage) {
		this.receiptActualFullImage = receiptActualFullImage;
	}

	public Boolean isDraft() {
		// A null draft is reported as false.
		return draft == null ? false : draft;
	}

	public void setDraft(Boolean draft) {
		this.draft = draft;
	}

	public Integer getSyncError() {
		return syncError;
	}

	public void setSyncError(Integer syncError) {
		this.syncError = syncError;
	}

	public Boolean getHasSIPInformation() {
		return hasSIPInformation;
	}

	public void setHasSIPInformation(Boolean hasSIPInformation) {
		this.hasSIPInformation = hasSIPInformation;
	}

	/**
	 * Returns the stored Boolean as is, so the result can be null.
	 */
	public Boolean getGalleryImage() {
		return isGalleryImage;
	}

	public void setGalleryImage(Boolean galleryImage) {
		isGalleryImage = galleryImage;
	}
}
