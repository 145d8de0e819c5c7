package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * One row of the claim history list. dateCreated is in epoch milliseconds, and status is the
 * numeric ClaimStatusEnum value.
 */
public class ClaimHistoryListItemDTO {
    private Long id;
    private String name;
    private String claimNumber;
    private long dateCreated;
    private String description;
    private String expenseTotal;
    private String notes;
    private int status;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public String getExpenseTotal() {
        return expenseTotal;
    }

    public String getNotes() {
        return notes;
    }

    public int getStatus() {
        return status;
    }
}
