/*
 * Mutable cache record for one claim row, holding its row id, claim id, modification date, draft
 * flag and status as strings, plus two nested lists of the same type labelled mobile and web.
 * Three fixed status codes are exposed through getters so callers can compare getStatus() against
 * them; e.g. a record whose status equals getStatusDelete() holds "2".
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.util.List;

public class ClaimCacheHandler
{
    private String rowId;
    private String claimId;
    private String dateModified;
    /**
     * A String, not a boolean, so its text must be compared with equals.
     */
    private String isDraft;
    private String status;
    /**
     * Null until set; each handler in these lists can carry its own nested lists in turn.
     */
    private List<ClaimCacheHandler> mobileClaimCacheHandler;
    private List<ClaimCacheHandler> webClaimCacheHandler;

    /**
     * Instance fields rather than static constants, so reading a code needs an object; being
     * final, they never change after construction.
     */
    private final String statusInsert = "1";
    private final String statusDelete = "2";
    private final String statusUpdate = "3";

    public ClaimCacheHandler(){}

    public String getClaimId() {
        return claimId;
    }

    public void setClaimId(String claimId) {
        this.claimId = claimId;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(String isDraft) {
        this.isDraft = isDraft;
    }

    /**
     * Compare with equals against the status getters, since == tests identity and a status set
     * from other text may not be the same String object.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ClaimCacheHandler> getMobileClaimCacheHandler() {
        return mobileClaimCacheHandler;
    }

    public void setMobileClaimCacheHandler(List<ClaimCacheHandler> mobileClaimCacheHandler) {
        this.mobileClaimCacheHandler = mobileClaimCacheHandler;
    }

    public List<ClaimCacheHandler> getWebClaimCacheHandler() {
        return webClaimCacheHandler;
    }

    public void setWebClaimCacheHandler(List<ClaimCacheHandler> webClaimCacheHandler) {
        this.webClaimCacheHandler = webClaimCacheHandler;
    }

    public String getStatusInsert() {
        return statusInsert;
    }

    public String getStatusDelete() {
        return statusDelete;
    }

    public String getStatusUpdate() {
        return statusUpdate;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }
}
