/*
 * Pairs a claim with a selected flag so a list of claims can track which are chosen; both values
 * are set in the constructor and can be changed later.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;

public class SelectableClaim {
    private boolean selected;
    private ClaimDbm claim;

    public SelectableClaim(ClaimDbm claim, boolean selected) {
        this.selected = selected;
        this.claim = claim;
    }

    public ClaimDbm getClaim() {
        return claim;
    }

    public void setClaim(ClaimDbm claim) {
        this.claim = claim;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
