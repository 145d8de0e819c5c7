/*
 * Pairs one claim item's numeric id with the receipt database records attached to it, as a plain
 * holder with no logic.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;

import java.util.List;

public class ClaimItemReceipt {

    private Long claimItemId;
    private List<ReceiptDbm> receiptDbms;

    public Long getClaimItemId() {
        return claimItemId;
    }

    public void setClaimItemId(Long claimItemId) {
        this.claimItemId = claimItemId;
    }

    /**
     * The stored list itself is returned, and it is null until setReceiptDbms is called.
     */
    public List<ReceiptDbm> getReceiptDbms() {
        return receiptDbms;
    }

    public void setReceiptDbms(List<ReceiptDbm> receiptDbms) {
        this.receiptDbms = receiptDbms;
    }
}
