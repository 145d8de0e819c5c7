package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;

/**
 * Mileage distance related operations for web service models
 */

public class MileageDistanceWsmfc {

    /**
     * Serializes the mileage distance model unchanged; nothing is filled in here.
     */
    public String getMileageDistanceJson(MileageDistance mileageDistance){

        return new GsonParser().gsonToJson(mileageDistance);
    }
}
