package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ForeignExchangeRateWsm;

/**
 * Foreign exchange rate related operations for web service models
 */

public class ForeignExchangeRateWsmfc {

    /**
     * Serializes the exchange rate model as given; nothing is filled in or checked here.
     */
    public String getFxRateFetcherDetails(ForeignExchangeRateWsm foreignExchangeRateWsm){

        return new GsonParser().gsonToJson(foreignExchangeRateWsm);
    }
}
