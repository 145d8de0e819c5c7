/*
 * Builds a ForeignExchangeRateWsm holding only the given date and currency id; nothing is fetched
 * or stored here.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodelsdao;

import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ForeignExchangeRateWsm;

public class ForeignExchangeRateDao {
    public ForeignExchangeRateWsm getFxRateFetcherDetails(Long date, String currencyId) {
        ForeignExchangeRateWsm foreignExchangeRateWsm = new ForeignExchangeRateWsm();
        foreignExchangeRateWsm.setDate(date);
        foreignExchangeRateWsm.setCurrencyId(currencyId);
        return foreignExchangeRateWsm;
    }
}
