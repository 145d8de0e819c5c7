/*
 * Carries the receipt state for one claim item: its id, a file path, a list of VerifiedReceipt
 * entries, a verified flag and two modification timestamps, exposed through plain getters and
 * setters with no logic of their own.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

public class ClaimItemReceiptWsm {

    /**
     * A primitive, so it is 0 until set, whereas the two date fields are Long and stay null when
     * unset.
     */
    private long claimItemId;
    private String filePath;
    private List<VerifiedReceipt> receipts;
    private boolean verified;
    private Long dateClaimModified;
    private Long dateClaimItemModified;

    public long getClaimItemId() {
        return claimItemId;
    }

    public void setClaimItemId(long claimItemId) {
        this.claimItemId = claimItemId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<VerifiedReceipt> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<VerifiedReceipt> receipts) {
        this.receipts = receipts;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public Long getDateClaimModified() {
        return dateClaimModified;
    }

    public void setDateClaimModified(Long dateClaimModified) {
        this.dateClaimModified = dateClaimModified;
    }

    public Long getDateClaimItemModified() {
        return dateClaimItemModified;
    }

    public void setDateClaimItemModified(Long dateClaimItemModified) {
        this.dateClaimItemModified = dateClaimItemModified;
    }
}
