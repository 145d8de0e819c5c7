/*
 * Describes one receipt through its thumbnail and full-size URLs, file name, payment method and
 * guid. All fields are plain strings with no validation or defaults.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class MatchingReceiptDTO {

    /**
     * Stored as a plain string; nothing checks that it is a well-formed URL.
     */
    private String thumbnailURL;

    private String fullURL;

    private String fileName;

    /**
     * Free text; no fixed set of values is enforced here.
     */
    private String paymentMethod;

    /**
     * Held as text; nothing in this class checks its form or uniqueness.
     */
    private String guid;

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getFullURL() {
        return fullURL;
    }

    public void setFullURL(String fullURL) {
        this.fullURL = fullURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

}
