package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IAutoCompleteSource;

/**
 * Rail station loaded from the bundled railwaycodes.json. toString() gives the station name, the
 * text an auto-complete selection puts in the field.
 */
public class RailStation implements IAutoCompleteSource {
    private int id;
    private String stationName;
    private String county;

    public void setId(int id) {
        this.id = id;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    @Override
    public String getSuggestionDisplayName() {
        return stationName + ", " + county;
    }

    @Override
    public String toString() {
        return stationName;
    }
}
