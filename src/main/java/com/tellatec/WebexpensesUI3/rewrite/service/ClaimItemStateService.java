/*
 * Holds the state of one claim item screen. The constructor reads the selected claim and claim
 * item keys and three route flags from the launching Intent. Callers later attach the claim record
 * and the claim item being edited. The three flags are fixed once read, while the keys, the two
 * records and the receipt flag can be replaced through setters.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.content.Intent;

import com.tellatec.WebexpensesUI3.claimantJourney.ClaimItemRouteValue;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

/*
 * Service to hold and transfer the state w.r.t ClaimItem screen
 * */
public class ClaimItemStateService {

    /*
     * To hold the ClaimDbm for which the claim items are being added
     * */
    private ClaimDbm claimDbm;
    /*
     * To hold a ClaimItemDbm for which modification is happening every time
     * */
    private ClaimItemDbm claimItemDbmInEdit;

    /**
     * Read from the ACR journey extra; it is false when the extra is absent.
     */
    private final boolean acr;

    /**
     * True only when the access route extra is SAVE_IN_PROGRESS and acr is false, so the two flags
     * are never both true.
     */
    private final boolean sip;

    private final boolean claimantJourney;

    /**
     * Starts false and changes only through setOpeningReceipts.
     */
    private boolean openingReceipts;

    private String selectedClaimPk;
    private String selectedClaimItemPk;

    public ClaimItemStateService(Intent intent) {
        // Either key may be null when the Intent lacks the extra, so the has/is checks below guard
        // their use.
        this.selectedClaimPk = intent.getStringExtra("strSelectedClaimPk");
        this.selectedClaimItemPk = intent.getStringExtra("strSelectedClaimItemPk");
        this.acr = intent.getBooleanExtra(JourneyKeyEnum.ACR.getKey(), false);
        // hasExtra stops the check before the serializable lookup when the route is missing. The
        // == test compares against the enum constant itself.
        this.sip = intent.hasExtra(JourneyKeyEnum.CLAIM_ITEM_ACCESS_ROUTE.getKey())
                && intent.getSerializableExtra(JourneyKeyEnum.CLAIM_ITEM_ACCESS_ROUTE.getKey())
                == ClaimItemRouteValue.SAVE_IN_PROGRESS
                && !this.acr;
        this.claimantJourney = intent.getBooleanExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), false);
    }

    public String getSelectedClaimPk() {
        return selectedClaimPk;
    }

    public void setSelectedClaimPk(String selectedClaimPk) {
        this.selectedClaimPk = selectedClaimPk;
    }

    public String getSelectedClaimItemPk() {
        return selectedClaimItemPk;
    }

    public void setSelectedClaimItemPk(String selectedClaimItemPk) {
        this.selectedClaimItemPk = selectedClaimItemPk;
    }

    /**
     * A key made only of spaces counts as absent, the same as null.
     */
    public boolean hasSelectedClaimItemPk(){
        return this.selectedClaimItemPk != null && !this.selectedClaimItemPk.trim().isEmpty();
    }

    /**
     * Uses the same rule as hasSelectedClaimItemPk, applied to the claim key.
     */
    public boolean isClaimAttached(){
        return this.selectedClaimPk != null && !this.selectedClaimPk.trim().isEmpty();
    }

    public boolean isAcr() {
        return acr;
    }

    public boolean isSip() {
        return sip;
    }

    public boolean isClaimantJourney() {
        return claimantJourney;
    }

    public boolean hasClaimDbm() {
        return claimDbm != null;
    }

    public ClaimDbm getClaimDbm() {
        return claimDbm;
    }

    public void setClaimDbm(ClaimDbm claimDbm) {
        this.claimDbm = claimDbm;
    }

    public ClaimItemDbm getClaimItemDbmInEdit() {
        return claimItemDbmInEdit;
    }

    public void setClaimItemDbmInEdit(ClaimItemDbm claimItemDbmInEdit) {
        this.claimItemDbmInEdit = claimItemDbmInEdit;
    }

    public boolean hasClaimItemDbm() {
        return this.claimItemDbmInEdit != null;
    }

    /**
     * Returns null instead of throwing when no claim item is being edited.
     */
    public String getClaimItemId() {
        return hasClaimItemDbm() ? this.getClaimItemDbmInEdit().getClaimItemId() : null;
    }

    public boolean isOpeningReceipts() {
        return openingReceipts;
    }

    public void setOpeningReceipts(boolean openingReceipts) {
        this.openingReceipts = openingReceipts;
    }
}
