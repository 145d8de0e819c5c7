package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * A claim status from the master data (statusKey and its label), also used as the status filter
 * of the approver claims fetch.
 */
public class ClaimStatus {
    private int claimStatusId;
    private Long statusKey;
    private String statusLabel;

    public void setClaimStatusId(int claimStatusId) {
        this.claimStatusId = claimStatusId;
    }

    public Long getStatusKey() {
        return statusKey;
    }

    public String getStatusLabel() {
        return statusLabel;
    }
}
