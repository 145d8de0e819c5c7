/*
 * Pairs a receipt guid with a rotation in degrees; because rotateDegrees is a primitive int, it
 * reads 0 until it is set.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class ReceiptRotationWsm {
    private String receiptGuid;
    private int rotateDegrees;

    public int getRotateDegrees() {
        return rotateDegrees;
    }

    public void setRotateDegrees(int rotateDegrees) {
        this.rotateDegrees = rotateDegrees;
    }

    public String getReceiptGuid() {
        return receiptGuid;
    }

    public void setReceiptGuid(String receiptGuid) {
        this.receiptGuid = receiptGuid;
    }
}
