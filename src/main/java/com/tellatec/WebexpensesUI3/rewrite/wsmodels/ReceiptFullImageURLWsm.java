package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Response holding the address of a receipt's full-size image.
 */
public class ReceiptFullImageURLWsm {
    private String url;

    public String getUrl() {
        return url;
    }
}
