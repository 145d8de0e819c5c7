package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IAutoCompleteSource;

/**
 * Airport loaded from the bundled iatacodes.json. toString() gives the name, which is the text an
 * auto-complete selection puts in the field and the key of MasterData's airport name map.
 */
public class Airport implements IAutoCompleteSource {
    private int id;
    private String iataCode;
    private String airportName;
    private String country;

    public void setId(int id) {
        this.id = id;
    }

    public String getIataCode() {
        return iataCode;
    }

    public void setIataCode(String iataCode) {
        this.iataCode = iataCode;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String getSuggestionDisplayName() {
        return airportName + " (" + iataCode + "), " + country;
    }

    @Override
    public String toString() {
        return airportName;
    }
}
