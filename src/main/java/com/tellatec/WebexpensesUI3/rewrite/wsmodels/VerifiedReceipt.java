/*
 * Records a receipt's name, its row id and two flags about saving on error and upload
 * verification, as a bean with no logic.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class VerifiedReceipt {
    private String name;
    /**
     * The primitive fields start as false and 0, so an instance with nothing set reads as
     * unverified with row id 0.
     */
    private boolean saveOnError;
    private boolean uploadVerified;
    private int rowId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSaveOnError() {
        return saveOnError;
    }

    public void setSaveOnError(boolean saveOnError) {
        this.saveOnError = saveOnError;
    }

    public boolean isUploadVerified() {
        return uploadVerified;
    }

    public void setUploadVerified(boolean uploadVerified) {
        this.uploadVerified = uploadVerified;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
