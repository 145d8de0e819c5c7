package com.tellatec.WebexpensesUI3.rewrite.models;

import java.util.List;

/**
 * One claim in an approve or reject request. claimItemIds is only sent when single items are
 * rejected.
 */
public class ApproverModel {
    private Long id;
    private Long claimStatus;
    private Long dateModified;
    private List<Long> claimItemIds;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setClaimStatus(Long claimStatus) {
        this.claimStatus = claimStatus;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public void setClaimItemIds(List<Long> claimItemIds) {
        this.claimItemIds = claimItemIds;
    }
}
