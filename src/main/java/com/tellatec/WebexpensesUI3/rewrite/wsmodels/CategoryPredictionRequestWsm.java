/*
 * Plain holder for two strings and a Float confidence, with getters and setters that do no
 * validation; unset fields stay null.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class CategoryPredictionRequestWsm {

    private String acrData;

    private String acrLogoDescription;
    /**
     * A Float wrapper, so a missing confidence is null rather than 0.
     */
    private Float acrLogoConfidence;

    public String getAcrData() {
        return acrData;
    }

    public void setAcrData(String acrData) {
        this.acrData = acrData;
    }

    public String getAcrLogoDescription() {
        return acrLogoDescription;
    }

    public void setAcrLogoDescription(String acrLogoDescription) {
        this.acrLogoDescription = acrLogoDescription;
    }

    public Float getAcrLogoConfidence() {
        return acrLogoConfidence;
    }

    public void setAcrLogoConfidence(Float acrLogoConfidence) {
        this.acrLogoConfidence = acrLogoConfidence;
    }
}
