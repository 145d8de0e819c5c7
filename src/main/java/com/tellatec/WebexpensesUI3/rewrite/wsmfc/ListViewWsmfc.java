package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;

/**
 * List view related operations for web service models
 */

public class ListViewWsmfc {


    /**
     * Serializes the list view model unchanged; nothing is filled in here.
     */
    public String getListViewWsm(ListViewWsm listViewWsm){

        return new GsonParser().gsonToJson(listViewWsm);
    }

}
