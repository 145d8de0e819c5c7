/*
 * Names the two cached image kinds; each name is the cache subdirectory that
 * Receipt.getReceiptCachePath puts in the file path, and each carries a retention period in hours.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public enum ReceiptType {

    THUMBNAIL("thumb", 1),
    ORIGINAL("origin", 0);

    private final String name;
    private final int hoursToRetain;

    ReceiptType(String name, int hoursToRetain) {
        this.name = name;
        this.hoursToRetain = hoursToRetain;
    }

    public String getName() {
        return name;
    }

    public int getHoursToRetain() {
        return hoursToRetain;
    }
}
