package com.tellatec.WebexpensesUI3.rewrite.models;

import java.util.ArrayList;
import java.util.List;

/*
 * Route read from the travel map's JSON: start, end, stops in between and whether the drawn route
 * was changed by hand.
 */
public class TravelDetails {
    private String from;
    private String to;
    private final List<String> vias = new ArrayList<>();
    private boolean routeModified;
    private String json;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public List<String> getVias() {
        return vias;
    }

    public boolean isRouteModified() {
        return routeModified;
    }

    public void setRouteModified(boolean routeModified) {
        this.routeModified = routeModified;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * True once both ends of the route are known.
     */
    public boolean hasDestinations() {
        return from != null && !from.isEmpty() && to != null && !to.isEmpty();
    }
}
