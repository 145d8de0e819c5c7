/*
 * Form bean carrying credit card item ids and receipt guids to import into a claim, both null
 * until set.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

public class ImportItemToClaimFormWsm {
    /**
     * Has a setter but no getter, so outside code can fill it but cannot read it back.
     */
    private List<Long> creditCardItemIds;
    /**
     * Guids are kept as plain strings; nothing checks their form or uniqueness.
     */
    private List<String> receiptGuids;

    public List<String> getReceiptGuids() {
        return receiptGuids;
    }

    public void setCreditCardItemIds(List<Long> creditCardItemIds) {
        this.creditCardItemIds = creditCardItemIds;
    }

    public void setReceiptGuids(List<String> receiptGuids) {
        this.receiptGuids = receiptGuids;
    }

}
