package com.tellatec.WebexpensesUI3.util;

// This enum should be used to set the receipt source
public enum ReceiptSourceType {
    /**
     * toString returns these codes, so string concatenation yields "1" or "2", not the name.
     */
    LOCAL("1"),
    WEB("2");

    private final String value;

    public String getValue() {
        return value;
    }

    ReceiptSourceType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
