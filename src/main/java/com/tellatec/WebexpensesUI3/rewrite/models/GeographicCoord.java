package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Latitude and longitude in degrees, sent to the travel map page as {"latitude":..,"longitude":..}.
 */
public class GeographicCoord {
    private final double latitude;
    private final double longitude;

    public GeographicCoord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
