/*
 * Checked exception that carries its context through setters: an int status code, a list of
 * ReceiptDbm records and a claim item id. It has only the implicit no-argument constructor, so its
 * message and cause stay null and the thrower fills the fields after creating it.
 */
package com.tellatec.WebexpensesUI3.rewrite.exceptions;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;

import java.util.List;

public class HttpReceiptException extends Exception
{
    /**
     * Stays 0 until setStatusCode is called.
     */
    private int statusCode;
    private List<ReceiptDbm> receiptDbms;
    /**
     * Boxed Long, so it is null when no claim item id was set.
     */
    private Long claimItemId;

    public int getStatusCode()
    {
        return statusCode;
    }
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }
    public List<ReceiptDbm> getReceiptDbms()
    {
        return receiptDbms;
    }
    public void setReceiptDbms(List<ReceiptDbm> receiptDbms)
    {
        this.receiptDbms = receiptDbms;
    }
    public Long getClaimItemId()
    {
        return claimItemId;
    }
    public void setClaimItemId(Long claimItemId)
    {
        this.claimItemId = claimItemId;
    }
}
