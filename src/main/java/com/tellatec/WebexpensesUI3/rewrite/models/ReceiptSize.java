package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * Image size of a stored receipt; getSize() is the key of the receipt's url map.
 */
public enum ReceiptSize {
    MEDIUM("medium");

    private final String size;

    ReceiptSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
