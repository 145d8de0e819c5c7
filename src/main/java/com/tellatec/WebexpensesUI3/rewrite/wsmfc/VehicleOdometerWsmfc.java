package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;

/**
 * Vehicle odometer related operations for web service models
 */

public class VehicleOdometerWsmfc {


    /**
     * The vehicle id is passed on its own, not wrapped in a model object.
     */
    public String getOdometerJson(Long vehicleId){

        return new GsonParser().gsonToJson(vehicleId);
    }
}
