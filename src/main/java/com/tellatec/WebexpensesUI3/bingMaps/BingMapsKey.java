package com.tellatec.WebexpensesUI3.bingMaps;

/**
 * A class that holds the API key for the Bing Maps API integration
 */
public class BingMapsKey {
    /**
     * Bing Maps API key
     */
    public static final String API_KEY = "YOUR_BING_MAPS_API_KEY";
}
