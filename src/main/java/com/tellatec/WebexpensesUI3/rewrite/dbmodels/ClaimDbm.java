/*
 * Carries one expense claim, with its status dates, approvers, mileage details and claim items, as
 * a Serializable object. Nearly every value, dates, totals and ids included, is kept as a String,
 * so any parsing or formatting is left to callers. Whether a claim is a web or a mobile claim is
 * worked out from claimId alone, through isWebClaim and isMobileClaim.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbmodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Default Java serialization writes every non-transient field, so the elements of claimItems must
 * be serializable too, or writing a claim throws NotSerializableException.
 */
public class ClaimDbm implements Serializable{

    private String rowId;
    /**
     * A null or empty value marks a mobile claim and any other value marks a web claim, as the two
     * is-methods below test.
     */
    private String claimId;
    private String name;
    private String reportStatus;
    private String description;
    private String dateSubmitted;
    private String dateApproved;
    private String dateRejected;
    private String dateModified;
    private String datePaid;
    private String claimStatus;
    private String submittedBy;
    private String claimNumber;
    /**
     * Kept as a String, so sums need parsing by the caller, and a missing total stays null instead
     * of zero.
     */
    private String expenseTotal;
    private String currencyId;
    private String type;
    /**
     * Boxed so it can be null, meaning unset, as well as true or false; unboxing it into a boolean
     * while it is null throws NullPointerException.
     */
    private Boolean hasAttachment = null;
    private String ownerId;
    private String attachmentLevelAtClaim;
    private String attachmentLevelAtClaimItem;
    private String notes;
    private String draft;
    private String receiptDirectory;
    private String dateCreated;
    private String isDataUploaded;
    private String receipts;
    private String limitExceed;
    private String lineItemApproveEnabled;
    /**
     * Mileage and fuel values are Strings with no units or conversion applied in this class.
     */
    private String vehicleId;
    private String startMileageUnits;
    private String endMileageUnits;
    private String fuelCost;

    private String costCenterId;
    private String approverId;
    private String accountsClerkId;

    /**
     * The ids and names are separate lists, and nothing here keeps their lengths or order in step;
     * both stay null until set.
     */
    private List<Long> multiApproverIds;
    private List<String> multiApproverNames;
    private String approverName;
    private String outOfPolicyDescription;
    /**
     * Boxed and null by default, so an unset sync error can be told apart from 0.
     */
    private Integer syncError;

    /**
     * Public and starts as an empty list, so a new claim has no items instead of null;
     * setClaimItems can still replace it with null.
     */
    public List<ClaimItemDbm> claimItems = new ArrayList<ClaimItemDbm>();


    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    public String getClaimId() {
        return claimId;
    }

    public void setClaimId(String claimId) {
        this.claimId = claimId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDateSubmitted() {
        return dateSubmitted;
    }

    public void setDateSubmitted(String dateSubmitted) {
        this.dateSubmitted = dateSubmitted;
    }

    public String getDateApproved() {
        return dateApproved;
    }

    public void setDateApproved(String dateApproved) {
        this.dateApproved = dateApproved;
    }

    public String getDateRejected() {
        return dateRejected;
    }

    public void setDateRejected(String dateRejected) {
        this.dateRejected = dateRejected;
    }

    public String getClaimStatus() {
        return claimStatus;
    }

    public void setClaimStatus(String claimStatus) {
        this.claimStatus = claimStatus;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public String getExpenseTotal() {
        return expenseTotal;
    }

    public void setExpenseTotal(String expenseTotal) {
        this.expenseTotal = expenseTotal;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null until setHasAttachment is given a value, so test for null before unboxing.
     */
    public Boolean getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(Boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getAttachmentLevelAtClaim() {
        return attachmentLevelAtClaim;
    }

    public void setAttachmentLevelAtClaim(String attachmentLevelAtClaim) {
        this.attachmentLevelAtClaim = attachmentLevelAtClaim;
    }

    public String getAttachmentLevelAtClaimItem() {
        return attachmentLevelAtClaimItem;
    }

    public void setAttachmentLevelAtClaimItem(String attachmentLevelAtClaimItem) {
        this.attachmentLevelAtClaimItem = attachmentLevelAtClaimItem;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public String getReceiptDirectory() {
        return receiptDirectory;
    }

    public void setReceiptDirectory(String receiptDirectory) {
        this.receiptDirectory = receiptDirectory;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDatePaid() {
        return datePaid;
    }

    public void setDatePaid(String datePaid) {
        this.datePaid = datePaid;
    }

    public String getCostCenterId() {
        return costCenterId;
    }

    public void setCostCenterId(String costCenterId) {
        this.costCenterId = costCenterId;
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

    /**
     * Returns the live list, so adding or removing through it changes this claim's items directly.
     */
    public List<ClaimItemDbm> getClaimItems() {
        return claimItems;
    }

    /**
     * Stores the given reference as is, so later changes the caller makes to that list show up
     * here.
     */
    public void setClaimItems(List<ClaimItemDbm> claimItems) {
        this.claimItems = claimItems;
    }

    public String getIsDataUploaded() {
        return isDataUploaded;
    }

    public void setIsDataUploaded(String isDataUploaded) {
        this.isDataUploaded = isDataUploaded;
    }

    public String getReceipts() {
        return receipts;
    }

    public void setReceipts(String receipts) {
        this.receipts = receipts;
    }

    public String getLimitExceed() {
        return limitExceed;
    }

    public void setLimitExceed(String limitExceed) {
        this.limitExceed = limitExceed;
    }

    public String getLineItemApproveEnabled() {
        return lineItemApproveEnabled;
    }

    public void setLineItemApproveEnabled(String lineItemApproveEnabled) {
        this.lineItemApproveEnabled = lineItemApproveEnabled;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<Long> getMultiApproverIds() {
        return multiApproverIds;
    }

    public void setMultiApproverIds(List<Long> multiApproverIds) {
        this.multiApproverIds = multiApproverIds;
    }

    public List<String> getMultiApproverNames() {
        return multiApproverNames;
    }

    public void setMultiApproverNames(List<String> multiApproverNames) {
        this.multiApproverNames = multiApproverNames;
    }

    public String getApproverName() {
        return approverName;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public String getStartMileageUnits() {
        return startMileageUnits;
    }

    public void setStartMileageUnits(String startMileageUnits) {
        this.startMileageUnits = startMileageUnits;
    }

    public String getEndMileageUnits() {
        return endMileageUnits;
    }

    public void setEndMileageUnits(String endMileageUnits) {
        this.endMileageUnits = endMileageUnits;
    }

    public String getFuelCost() {
        return fuelCost;
    }

    public void setFuelCost(String fuelCost) {
        this.fuelCost = fuelCost;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * True for any non-empty claimId, such as "42"; an empty string counts the same as null, so ""
     * is not a web claim.
     */
    public boolean isWebClaim() {
        return claimId != null && !claimId.isEmpty();
    }

    /**
     * The exact negation of isWebClaim, so exactly one of the two is true for any claimId: null
     * and "" give true here and "42" gives false.
     */
    public boolean isMobileClaim() {
        return claimId == null || claimId.isEmpty();
    }

    /**
     * Returns null when no sync error has been recorded.
     */
    public Integer getSyncError() {
        return syncError;
    }

    public void setSyncError(Integer syncError) {
        this.syncError = syncError;
    }

    public String getOutOfPolicyDescription() {
        return outOfPolicyDescription;
    }

    public void setOutOfPolicyDescription(String outOfPolicyDescription) {
        this.outOfPolicyDescription = outOfPolicyDescription;
    }

}
