/*
 * A mileage rate option with a display rate, a VAT-able display rate, base and upper rates, a
 * threshold and two flags. It carries two orderings. compareTo sorts rates by uiRate for natural
 * ordering. compare, from the Comparator interface, sorts by mileageRateId, so any instance can
 * serve as an id comparator. toString builds a display label from the rounded uiRate and the name.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;

import java.util.Comparator;

/**
 * Since the class is its own Comparator, something like new MileageRateWsm() passed to a sort
 * orders by id; the comparator instance's own fields play no part.
 */
public class MileageRateWsm implements Comparable<MileageRateWsm>, Comparator<MileageRateWsm> {
    private Long mileageRateId;
    private String name;

    private String code;

    private Double uiRate;

    private Double uiRateVatable;

    private Double rate;

    private Double upperRate;

    private Double threshold;

    private Boolean thresholdExceeded;

    private Boolean disableEdit;

    private Long mileageRateDurationId;

    /**
     * The explicit no-argument constructor leaves every field null.
     */
    public MileageRateWsm() {
    }

    public Long getMileageRateId() {
        return mileageRateId;
    }

    public void setMileageRateId(Long mileageRateId) {
        this.mileageRateId = mileageRateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getUiRate() {
        return uiRate;
    }

    public void setUiRate(Double uiRate) {
        this.uiRate = uiRate;
    }

    public Double getUiRateVatable() {
        return uiRateVatable;
    }

    public void setUiRateVatable(Double uiRateVatable) {
        this.uiRateVatable = uiRateVatable;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getUpperRate() {
        return upperRate;
    }

    public void setUpperRate(Double upperRate) {
        this.upperRate = upperRate;
    }

    public Double getThreshold() {
        return threshold;
    }

    public void setThreshold(Double threshold) {
        this.threshold = threshold;
    }

    public Boolean getThresholdExceeded() {
        return thresholdExceeded;
    }

    public void setThresholdExceeded(Boolean thresholdExceeded) {
        this.thresholdExceeded = thresholdExceeded;
    }

    public Boolean getDisableEdit() {
        return disableEdit;
    }

    public void setDisableEdit(Boolean disableEdit) {
        this.disableEdit = disableEdit;
    }

    public Long getMileageRateDurationId() {
        return mileageRateDurationId;
    }

    public void setMileageRateDurationId(Long mileageRateDurationId) {
        this.mileageRateDurationId = mileageRateDurationId;
    }

    /**
     * Sorts by uiRate ascending. A null uiRate sorts before any set value, and two null uiRates
     * compare equal.
     */
    @Override
    public int compareTo(MileageRateWsm another) {
        if (this.uiRate == null || another.uiRate == null) {
            return this.uiRate == null ? (another.uiRate == null ? 0 : -1) : 1;
        }
        // Compares the unboxed values, so uiRates of 0.45 against 0.25 give 1 and the reverse
        // gives -1.
        if (this.uiRate > another.uiRate) {
            return 1;
        } else if (this.uiRate < another.uiRate) {
            return -1;
        }

        return 0;
    }

    /**
     * Orders by id ascending. Equal ids give 0, and a null id sorts before any set id, with two
     * null ids comparing equal.
     */
    @Override
    public int compare(MileageRateWsm lhs, MileageRateWsm rhs) {
        if (lhs.mileageRateId == null || rhs.mileageRateId == null) {
            return lhs.mileageRateId == null ? (rhs.mileageRateId == null ? 0 : -1) : 1;
        }
        // Delegates to Long.compareTo, so ids 3 and 7 give a negative result.
        return lhs.mileageRateId.compareTo(rhs.mileageRateId);
    }

    public String toString() {
        if (getName() != null && getUiRate() != null) {
            // The leading "" forces string concatenation. The label is the rate rounded by
            // NumberHandlerDao in parentheses, a space, then the name.
            return "" + "(" + NumberHandlerDao.roundHalfDownToFourDecimalPlaces(getUiRate()) + ")" + " " + getName();
        }
        // If either the name or uiRate is null, falls back to the name alone, which may itself be
        // null.
        return getName();
    }
}
