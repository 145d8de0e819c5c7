package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * FX rate request (date in epoch milliseconds and currency id) and, in doubleFxRate, the rate the
 * server answered.
 */
public class ForeignExchangeRateWsm {
    private Long date;
    private String currencyId;
    private Double doubleFxRate;

    public void setDate(Long date) {
        this.date = date;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public Double getDoubleFxRate() {
        return doubleFxRate;
    }

    public void setDoubleFxRate(Double doubleFxRate) {
        this.doubleFxRate = doubleFxRate;
    }
}
