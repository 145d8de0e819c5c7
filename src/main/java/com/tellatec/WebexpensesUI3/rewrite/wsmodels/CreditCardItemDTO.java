/*
 * Small data holder for a credit-card transaction item: its id, currency, category, amount,
 * description and an attachment flag. Each field is stored and returned unchanged. Unlike the
 * claim item, the expense date is handed back as the raw Long. The attachment getter is named
 * hasAttachment() rather than following the isX pattern.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class CreditCardItemDTO {
    /**
     * All four ids and the date are nullable Longs. The getters return whatever was set, including
     * null.
     */
    private Long id, expenseCurrencyId, categoryId, expenseDate;
    private Double amount;
    private String description;
    private boolean hasAttachment;

    public void setId(Long id) {
        this.id = id;
    }

    public void setExpenseDate(Long expenseDate) {
        this.expenseDate = expenseDate;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpenseCurrencyId(Long expenseCurrencyId) {
        this.expenseCurrencyId = expenseCurrencyId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getExpenseCurrencyId() {
        return expenseCurrencyId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Long getId() {
        return id;
    }

    public Long getExpenseDate() {
        return expenseDate;
    }

    public Double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Reads the primitive flag, which is false unless setHasAttachment(true) was called.
     */
    public boolean hasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

}
