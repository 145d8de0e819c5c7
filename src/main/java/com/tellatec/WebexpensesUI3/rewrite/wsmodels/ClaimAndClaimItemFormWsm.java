/*
 * Request body that bundles one header form with its list of item forms. The setters store the
 * given references, so changes made to the list later also show up in the body.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

/**
 * Request body that saves a claim header together with its claim items.
 */
public class ClaimAndClaimItemFormWsm {
    private ClaimHeaderFormWsm claimHeaderForm;
    private List<ClaimItemFormWsm> claimItemForms;

    public ClaimHeaderFormWsm getClaimHeaderForm() {
        return claimHeaderForm;
    }

    public void setClaimHeaderForm(ClaimHeaderFormWsm claimHeaderForm) {
        this.claimHeaderForm = claimHeaderForm;
    }

    public List<ClaimItemFormWsm> getClaimItemForms() {
        return claimItemForms;
    }

    public void setClaimItemForms(List<ClaimItemFormWsm> claimItemForms) {
        this.claimItemForms = claimItemForms;
    }
}
