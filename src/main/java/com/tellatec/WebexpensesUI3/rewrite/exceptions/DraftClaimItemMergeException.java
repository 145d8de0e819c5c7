/*
 * Checked exception built either from a message alone or from a message plus a wrapped cause,
 * which keeps the original failure's stack trace.
 */
package com.tellatec.WebexpensesUI3.rewrite.exceptions;

public class DraftClaimItemMergeException extends Exception
{
    public DraftClaimItemMergeException(String message)
    {
        super(message);
    }
    public DraftClaimItemMergeException(String message, Throwable e)
    {
        super(message, e);
    }
}
