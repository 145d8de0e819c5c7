/*
 * Mutable form model for a claim header, holding identity, cost centre, approver and clerk,
 * default date, currency and rate, status, notes, owner and an attachment flag. It also has groups
 * of fields for mobile receipts, multiple approvers, mileage and cost centre import.
 * ClaimWsmfc.getClaimDetailsToSaveAndGetClaimId passes an instance to GsonParser.gsonToJson. Every
 * field is a reference type and starts null, except importAllCCItems, which starts false. Getters
 * and setters store and return values unchanged with no validation, and list fields are shared by
 * reference.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.models.Company;

import java.util.Date;
import java.util.List;

public class ClaimHeaderFormWsm {

    private Long id;
    private String name;
    private String description;
    private Long costCenterId;
    private Long approverId;
    private Long accountsClerkId;
    /**
     * Two time forms sit side by side: defaultExpensesDate is a java.util.Date while dateModified
     * is a Long, so callers must convert between them.
     */
    private Date defaultExpensesDate;
    private Long defaultCurrencyId;
    /**
     * Held apart from defaultCurrencyId; nothing here checks that the rate and the currency belong
     * together.
     */
    private Double defaultFxRate;
    /**
     * Status is a bare Long code, and this class gives it no meaning or range.
     */
    private Long claimStatus;
    private List<String> notes;
    /**
     * Typed as the Company model rather than an id, so the whole object is carried along with the
     * form.
     */
    private Company claimOwner;
    private Long dateModified;
    private Boolean hasClaimAttachment;

    // For Mobile-------------------------------------------------------------

    private Long mobileId;
    /**
     * Belongs to the mobile group together with mobileId; the list is held by reference.
     */
    private List<ReceiptModelWsm> receipts;

    // For multiapprover-feature----------------------------------------------

    private List<Long> multiApproverIds;

    // For mileage------------------------------------------------------------

    private String startMileageUnits;
    /**
     * All four mileage values, vehicleId included, are Strings unlike the Long ids elsewhere, so
     * any numeric parsing is left to callers.
     */
    private String endMileageUnits;
    private String fuelCost;
    private String vehicleId;

    // For CostCenter Import--------------------------------------------------

    private Boolean importAllCCItems = false; // false by default
    /**
     * Paired with importAllCCItems, but this form may be null whichever way that flag is set.
     */
    private ImportItemToClaimFormWsm importItemToClaimForm;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getCostCenterId() {
        return costCenterId;
    }

    public void setCostCenterId(Long costCenterId) {
        this.costCenterId = costCenterId;
    }

    public Long getApproverId() {
        return approverId;
    }

    public void setApproverId(Long approverId) {
        this.approverId = approverId;
    }

    public Long getAccountsClerkId() {
        return accountsClerkId;
    }

    public void setAccountsClerkId(Long accountsClerkId) {
        this.accountsClerkId = accountsClerkId;
    }

    public Date getDefaultExpensesDate() {
        return defaultExpensesDate;
    }

    public void setDefaultExpensesDate(Date defaultExpensesDate) {
        this.defaultExpensesDate = defaultExpensesDate;
    }

    public Long getDefaultCurrencyId() {
        return defaultCurrencyId;
    }

    public void setDefaultCurrencyId(Long defaultCurrencyId) {
        this.defaultCurrencyId = defaultCurrencyId;
    }

    public Double getDefaultFxRate() {
        return defaultFxRate;
    }

    public void setDefaultFxRate(Double defaultFxRate) {
        this.defaultFxRate = defaultFxRate;
    }

    public Long getClaimStatus() {
        return claimStatus;
    }

    public void setClaimStatus(Long claimStatus) {
        this.claimStatus = claimStatus;
    }

    public List<String> getNotes() {
        return notes;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }

    public Company getClaimOwner() {
        return claimOwner;
    }

    public void setClaimOwner(Company claimOwner) {
        this.claimOwner = claimOwner;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public Boolean getHasClaimAttachment() {
        return hasClaimAttachment;
    }

    public void setHasClaimAttachment(Boolean hasClaimAttachment) {
        this.hasClaimAttachment = hasClaimAttachment;
    }

    public Long getMobileId() {
        return mobileId;
    }

    public void setMobileId(Long mobileId) {
        this.mobileId = mobileId;
    }

    public List<ReceiptModelWsm> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<ReceiptModelWsm> receipts) {
        this.receipts = receipts;
    }

    public List<Long> getMultiApproverIds() {
        return multiApproverIds;
    }

    public void setMultiApproverIds(List<Long> multiApproverIds) {
        this.multiApproverIds = multiApproverIds;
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
     * Returns false for a new instance, but setImportAllCCItems accepts null, after which this
     * returns null.
     */
    public Boolean getImportAllCCItems() {
        return importAllCCItems;
    }

    public void setImportAllCCItems(Boolean importAllCCItems) {
        this.importAllCCItems = importAllCCItems;
    }

    public ImportItemToClaimFormWsm getImportItemToClaimForm() {
        return importItemToClaimForm;
    }

    public void setImportItemToClaimForm(ImportItemToClaimFormWsm importItemToClaimForm) {
        this.importItemToClaimForm = importItemToClaimForm;
    }
}
