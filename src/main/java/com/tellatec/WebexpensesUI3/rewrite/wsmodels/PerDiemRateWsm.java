package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;

import java.util.Date;

/**
 * One per diem rate. country and currency are ids, and the validity dates are held as epoch
 * milliseconds; an unset date reads as null.
 */
public class PerDiemRateWsm {
    private Long id;
    private String code;
    private Long country;
    private Long currency;
    private Double rate;
    private Long validFrom;
    private Long validUntil;

    public PerDiemRateWsm() {
    }

    /**
     * Copies every field, so changing the copy's rate leaves the original as it was.
     */
    public PerDiemRateWsm(PerDiemRateWsm other) {
        this.id = other.id;
        this.code = other.code;
        this.country = other.country;
        this.currency = other.currency;
        this.rate = other.rate;
        this.validFrom = other.validFrom;
        this.validUntil = other.validUntil;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Long getCountry() {
        return country;
    }

    public Long getCurrency() {
        return currency;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Date getValidFrom() {
        return validFrom != null ? new Date(validFrom) : null;
    }

    public Date getValidUntil() {
        return validUntil != null ? new Date(validUntil) : null;
    }

    /**
     * Shown by the rate spinner: the rate rounded to four decimal places in brackets, then the
     * code. Without a rate, the code alone.
     */
    public String toString() {
        if (getCode() != null && getRate() != null) {
            return "(" + NumberHandlerDao.roundHalfDownToFourDecimalPlaces(getRate()) + ") " + getCode();
        }
        return getCode();
    }
}
