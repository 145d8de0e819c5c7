/*
 * Holds one journey row as plain text fields with getters and setters and no checks. The row is
 * read from and written to the tripmaster table, and the trips table links each segment back to it
 * through tripMasterPk.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbmodels;

/**
 * Row of the "tripmaster" table: one saved journey. All columns are held as text.
 */
public class TripMasterDbm {
    /**
     * Can be set but has no getter here. A TripsDbm row refers to this value through its
     * tripMasterPk.
     */
    private String rowId;
    private String start;
    private String end;
    private String startTime;
    private String type;
    /**
     * Coordinates are kept as strings, just as they are stored. Any conversion to numbers is left
     * to the caller.
     */
    private String latStart;
    private String longStart;
    private String latEnd;
    private String longEnd;
    /**
     * The active flag, distance and return-journey flag are text too, so they must be compared as
     * strings, not as booleans or numbers.
     */
    private String active;
    private String distance;
    private String returnJourney;

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLatStart() {
        return latStart;
    }

    public void setLatStart(String latStart) {
        this.latStart = latStart;
    }

    public String getLongStart() {
        return longStart;
    }

    public void setLongStart(String longStart) {
        this.longStart = longStart;
    }

    public String getLatEnd() {
        return latEnd;
    }

    public void setLatEnd(String latEnd) {
        this.latEnd = latEnd;
    }

    public String getLongEnd() {
        return longEnd;
    }

    public void setLongEnd(String longEnd) {
        this.longEnd = longEnd;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getReturnJourney() {
        return returnJourney;
    }

    public void setReturnJourney(String returnJourney) {
        this.returnJourney = returnJourney;
    }
}
