/*
 * Mutable result holder with no logic of its own. failed defaults to false, so a new instance
 * reads as a success until setFailed(true) is called.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Outcome of verifying uploaded receipts, with the modified dates the server reported.
 */
public class VerifyResult {
    private boolean failed;
    private String errorMessage;
    /**
     * Both dates are boxed Longs and stay null when no date was set, so check for null before
     * unboxing them.
     */
    private Long dateClaimModified;
    private Long dateClaimItemModified;

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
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
