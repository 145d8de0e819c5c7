/*
 * Lists the service regions, each with a numeric id and a base URL, and looks regions up by id
 * through a SparseArray filled once when the enum class initialises.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import android.util.SparseArray;

public enum Region {

    GB(1, "https://gb.service.example/app/"),
    AU(2, "https://au.service.example/app/"),
    CA(3, "https://ca.service.example/app/");

    private static SparseArray<Region> map = new SparseArray<>();

    private int id;
    private String baseUrl;

    Region(int id, String baseUrl) {
        this.id = id;
        this.baseUrl = baseUrl;
    }

    public int getId() {
        return id;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns null for an id with no region; the defined ids are 1 to 3.
     */
    public static Region getById(int idx){
        return map.get(idx);
    }

    static {
        // Runs after all constants are created, so values() is complete here.
        for(Region region : Region.values()) {
            map.put(region.getId(), region);
        }
    }
}
