/*
 * Plain holder pairing a Long category id with a predicted name string; both start null, and the
 * setters store values unchecked.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class CategoryPredictionResponseWsm {

    private Long categoryId;
    private String predictedName;

    public String getPredictedName() {
        return predictedName;
    }

    public void setPredictedName(String predictedName) {
        this.predictedName = predictedName;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
