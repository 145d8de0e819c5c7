package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptMetaDataModelWsm;

/**
 * Receipt meta data related operations for web service models
 */

public class ReceiptMetaDataWsmfc {


    /**
     * Serializes the receipt metadata model unchanged; nothing is filled in here.
     */
    public String getReceiptMetaData(ReceiptMetaDataModelWsm receiptMetaDataModelWsm){

        return new GsonParser().gsonToJson(receiptMetaDataModelWsm);
    }

}
