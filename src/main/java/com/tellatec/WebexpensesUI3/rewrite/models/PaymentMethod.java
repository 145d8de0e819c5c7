package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * How a receipt was paid. name() is the value stored on receipts and sent to the server.
 */
public enum PaymentMethod {
    CASH("Cash"),
    CREDIT_CARD("Credit Card"),
    UNDEFINED("Undefined");

    private final String description;

    PaymentMethod(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
