/*
 * Data bean for one date entry of a claim, holding its receipts, nested date entries, notes,
 * mileage and vehicle flags, the owning claim and an edit form. It adds only getters and setters
 * to what it inherits from ReceiverWsm, with no logic between fields. A maintainer should watch
 * which fields can be null: every wrapper-typed field starts as null, while dateModified and
 * outOfPolicyDescription have non-null defaults.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.models.Claim;

import java.util.List;

public class DateModelWsm extends ReceiverWsm {

    private Long id;

    /**
     * A primitive long, so an unset value reads as 0 rather than null, unlike id and mobileId.
     */
    private long dateModified;

    private Long mobileId;

    /**
     * Holds entries of this same type, so instances can nest into a tree; nothing here limits the
     * depth or checks for cycles.
     */
    private List<DateModelWsm> dateModels;

    /**
     * A Boolean wrapper, so null, true and false are three distinct states, and unboxing an unset
     * value into a boolean throws NullPointerException.
     */
    private Boolean deleted;

    private List<ReceiptModelWsm> receipts;

    private String notes;

    /**
     * Starts as an empty string, so the getter yields "" rather than null until a caller passes
     * null to the setter.
     */
    private String outOfPolicyDescription = "";

    private Boolean isMileageClaim;

    private Boolean usedCompanyVehicle;

    private Boolean usedPrivateVehicle;

    private Claim claim;

    private Boolean importAllCcButNoneFound;

    private ClaimItemFormWsm claimItemEditForm;

    /**
     * A nullable Double; nothing in this class fills it or checks its sign or units.
     */
    private Double bingMapsMileageUnits;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public Long getMobileId() {
        return mobileId;
    }

    public void setMobileId(Long mobileId) {
        this.mobileId = mobileId;
    }

    public List<DateModelWsm> getDateModels() {
        return dateModels;
    }

    public void setDateModels(List<DateModelWsm> dateModels) {
        this.dateModels = dateModels;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The getter keeps "Is" in its name, so bean introspection sees the property as
     * isMileageClaim.
     */
    public Boolean getIsMileageClaim() {
        return isMileageClaim;
    }

    public void setIsMileageClaim(Boolean isMileageClaim) {
        this.isMileageClaim = isMileageClaim;
    }

    public Boolean getUsedCompanyVehicle() {
        return usedCompanyVehicle;
    }

    public void setUsedCompanyVehicle(Boolean usedCompanyVehicle) {
        this.usedCompanyVehicle = usedCompanyVehicle;
    }

    public Boolean getUsedPrivateVehicle() {
        return usedPrivateVehicle;
    }

    public void setUsedPrivateVehicle(Boolean usedPrivateVehicle) {
        this.usedPrivateVehicle = usedPrivateVehicle;
    }

    public Claim getClaim() {
        return claim;
    }

    public void setClaim(Claim claim) {
        this.claim = claim;
    }

    public Boolean getImportAllCcButNoneFound() {
        return importAllCcButNoneFound;
    }

    public void setImportAllCcButNoneFound(Boolean importAllCcButNoneFound) {
        this.importAllCcButNoneFound = importAllCcButNoneFound;
    }

    public ClaimItemFormWsm getClaimItemEditForm() {
        return claimItemEditForm;
    }

    public void setClaimItemEditForm(ClaimItemFormWsm claimItemEditForm) {
        this.claimItemEditForm = claimItemEditForm;
    }

    public String getOutOfPolicyDescription() {
        return outOfPolicyDescription;
    }

    public void setOutOfPolicyDescription(String outOfPolicyDescription) {
        this.outOfPolicyDescription = outOfPolicyDescription;
    }

    public Double getBingMapsMileageUnits() {
        return bingMapsMileageUnits;
    }

    public void setBingMapsMileageUnits(Double bingMapsMileageUnits) {
        this.bingMapsMileageUnits = bingMapsMileageUnits;
    }
}
