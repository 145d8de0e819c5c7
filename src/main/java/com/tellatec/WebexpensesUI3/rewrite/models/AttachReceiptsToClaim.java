/*
 * Mutable data holder pairing one claim id with a list of receipt GUID strings, filled through the
 * no-argument constructor and setters.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.util.List;

public class AttachReceiptsToClaim
{
    /**
     * Primitive long, so it reads 0 until set.
     */
    private long claimId;
    private List<String> receiptGuids;

    public AttachReceiptsToClaim(){}

    public long getClaimId()
    {
        return claimId;
    }

    public void setClaimId(long claimId)
    {
        this.claimId = claimId;
    }

    /**
     * Returns the stored list itself rather than a copy; it is null until setReceiptGuids runs.
     */
    public List<String> getReceiptGuids()
    {
        return receiptGuids;
    }

    public void setReceiptGuids(List<String> receiptGuids)
    {
        this.receiptGuids = receiptGuids;
    }
}
