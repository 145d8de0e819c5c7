/*
 * Data holder with no logic. The ids, amount and numbers are all boxed, so any of them can be null
 * when left unset.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * One row of the item list of a historic claim. expenseDate is in epoch milliseconds; rows built
 * from a local claim carry expenseDateString instead.
 */
public class ClaimHistoryListClaimItemDTO {
    private Long id;
    private Double amount;
    private String description;
    private Long categoryId;
    private Long currencyId;
    /**
     * No setter exists, so code outside the class can't set this directly. Rows built through the
     * setters leave it null.
     */
    private Long expenseDate;
    private String expenseDateString;
    /**
     * itemNumber and splitItemNumber are separate Integers, so check each for null before unboxing
     * or comparing them.
     */
    private Integer itemNumber;
    private Integer splitItemNumber;

    /**
     * id has a setter but no getter in this class.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getExpenseDate() {
        return expenseDate;
    }

    public String getExpenseDateString() {
        return expenseDateString;
    }

    public void setExpenseDateString(String expenseDateString) {
        this.expenseDateString = expenseDateString;
    }

    public Integer getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(Integer itemNumber) {
        this.itemNumber = itemNumber;
    }

    public Integer getSplitItemNumber() {
        return splitItemNumber;
    }

    public void setSplitItemNumber(Integer splitItemNumber) {
        this.splitItemNumber = splitItemNumber;
    }
}
