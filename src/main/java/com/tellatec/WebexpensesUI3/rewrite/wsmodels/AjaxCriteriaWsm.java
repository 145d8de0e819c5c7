package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Request body of the ajax look-ups that only need a claim id.
 */
public class AjaxCriteriaWsm {
    private Long claimId;

    public void setClaimId(Long claimId) {
        this.claimId = claimId;
    }
}
