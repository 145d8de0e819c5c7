/*
 * Plain result holder with a success flag, an error message and a modification date kept as an
 * unparsed string; setters and getters do no checks, and the flag defaults to false.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class ReceiptMove {

    private boolean successful;
    private String dateModified;
    private String errorMessage;

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isSuccessful() { return successful; }

    public String getDateModified() { return dateModified; }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
