/*
 * Expense claim record that extends ReceiverWsm, holding dates, amounts and flags mostly as
 * strings alongside users, company, cost center, currency and child collections. Plain getters and
 * setters pass each field through unchanged, so callers parse text values such as amount and the
 * dates themselves. The item set and approver list start empty rather than null, but their setters
 * store whatever is passed, null included.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiverWsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Because of Serializable, the User, Company, CostCenter, Currency, ClaimItem and UserApproverMap
 * objects a Claim holds must be serializable too, or writing it fails with
 * NotSerializableException.
 */
public class Claim extends ReceiverWsm implements Serializable
{
    /**
     * Mileage, fuel cost and vehicle values are raw strings; nothing in this class parses or
     * checks them.
     */
    private String startMileageUnits;
    private String endMileageUnits;
    private String fuelCost;
    private String vehicleId;

    /**
     * The id is a String here, unlike Category's Long id, so comparisons need equals rather than
     * numeric checks.
     */
    private String id;
    private String name;
    private String description;
    private String hasAttachments;
    /**
     * All date fields are strings in whatever format the caller supplies; no format is enforced
     * here.
     */
    private String dateCreated;
    /**
     * Amount is text, so sums or numeric sorting need a parse first; e.g. as strings "10.50" sorts
     * before "9.99" because '1' comes before '9'.
     */
    private String amount;
    private String dateApproved;
    private User claimant;
    private User approver;
    private User accountsClerk;
    private String claimStatusKey;
    private Company owner;
    private CostCenter costCenter;
    private String dateSubmitted;
    private String datePaid;
    private String dateRejected;
    /**
     * Boxed Boolean, so getLimitExceeded returns null when unset, and unboxing that directly would
     * throw NullPointerException.
     */
    private Boolean limitExceeded;
    /**
     * Resolves to this package's Currency type, since java.util.Currency is not imported.
     */
    private Currency currencyByDefaultCcy;

    private String claimNumber;
    private String dateModified;
    /**
     * Starts as an empty HashSet, so getClaimItems is non-null on a new Claim; the set uses
     * ClaimItem's equals and hashCode to drop duplicates.
     */
    private Set<ClaimItem> claimItems = new HashSet<ClaimItem>(0);

    /**
     * Also starts empty rather than null, so a new Claim can take approvers without a setter call.
     */
    private List<UserApproverMap> multiapprovers = new ArrayList<UserApproverMap>();
    private String outOfPolicyDescription;
    private String notes;

    public Claim() { }

    public User getAccountsClerk() {
        return accountsClerk;
    }

    public void setAccountsClerk(User accountsClerk) {
        this.accountsClerk = accountsClerk;
    }

    public String getDateSubmitted() {
        return dateSubmitted;
    }

    public void setDateSubmitted(String dateSubmitted) {
        this.dateSubmitted = dateSubmitted;
    }

    public String getDatePaid() {
        return datePaid;
    }

    public void setDatePaid(String datePaid) {
        this.datePaid = datePaid;
    }

    public User getApprover() {
        return approver;
    }

    public void setApprover(User approver) {
        this.approver = approver;
    }

    public CostCenter getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(CostCenter costCenter) {
        this.costCenter = costCenter;
    }

    public String getDateRejected() {
        return dateRejected;
    }

    public void setDateRejected(String dateRejected) {
        this.dateRejected = dateRejected;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(String hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public String getDateApproved() {
        return dateApproved;
    }

    public void setDateApproved(String dateApproved) {
        this.dateApproved = dateApproved;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getClaimStatusKey() {
        return claimStatusKey;
    }

    public void setClaimStatusKey(String claimStatusKey) {
        this.claimStatusKey = claimStatusKey;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Returns the live set, not a copy, so adding or removing through it changes this claim; after
     * setClaimItems(null) it returns null.
     */
    public Set<ClaimItem> getClaimItems() {
        return claimItems;
    }

    public void setClaimItems(Set<ClaimItem> claimItems) {
        this.claimItems = claimItems;
    }

    public User getClaimant() {
        return claimant;
    }

    public void setClaimant(User claimant) {
        this.claimant = claimant;
    }

    public Boolean getLimitExceeded() {
        return limitExceeded;
    }

    public void setLimitExceeded(Boolean limitExceeded) {
        this.limitExceeded = limitExceeded;
    }

    public Company getOwner() {
        return owner;
    }

    public void setOwner(Company owner) {
        this.owner = owner;
    }

    /**
     * Returns the live list, so callers adding approvers change the claim directly.
     */
    public List<UserApproverMap> getMultiapprovers() {
        return multiapprovers;
    }

    /**
     * Replaces the initial empty list with the given one as-is; passing null makes
     * getMultiapprovers return null.
     */
    public void setMultiapprovers(List<UserApproverMap> multiapprovers)
    {
        this.multiapprovers = multiapprovers;
    }

    public String getStartMileageUnits() { return startMileageUnits; }
    public void setStartMileageUnits(String startMileageUnits) { this.startMileageUnits = startMileageUnits; }

    public String getEndMileageUnits() { return endMileageUnits; }
    public void setEndMileageUnits(String endMileageUnits) { this.endMileageUnits = endMileageUnits; }

    public String getFuelCost() { return fuelCost; }
    public void setFuelCost(String fuelCost) { this.fuelCost = fuelCost; }

    public String getVehicleId() { return vehicleId; }
    public void setVehicleId(String vehicleId) { this.vehicleId = vehicleId; }

    public Currency getCurrencyByDefaultCcy() { return currencyByDefaultCcy; }
    public void setCurrencyByDefaultCcy(Currency currencyByDefaultCcy) { this.currencyByDefaultCcy = currencyByDefaultCcy; }

    public String getOutOfPolicyDescription() { return outOfPolicyDescription; }
    public void setOutOfPolicyDescription(String outOfPolicyDescription) { this.outOfPolicyDescription = outOfPolicyDescription; }

    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
}
