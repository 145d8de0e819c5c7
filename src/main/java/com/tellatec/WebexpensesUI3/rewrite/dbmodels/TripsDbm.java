/*
 * Holds one segment row of a journey as text fields with getters and setters and no checks. Each
 * row points to its parent journey through tripMasterPk, so several segments can share one
 * tripmaster row.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbmodels;

/**
 * Row of the "trips" table: one segment of the journey held in tripmaster row tripMasterPk. All
 * columns are held as text.
 */
public class TripsDbm {
    private String rowId;
    /**
     * Holds the rowId of the tripmaster row, as text.
     */
    private String tripMasterPk;
    /**
     * Segment is held as text, so any numeric ordering needs a conversion first.
     */
    private String segment;
    private String tripFrom;
    private String tripTo;
    /**
     * Each segment carries its own start and end coordinates, separate from those of the journey.
     */
    private String latStart;
    private String longStart;
    private String latEnd;
    private String longEnd;
    private String type;

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getTripMasterPk() {
        return tripMasterPk;
    }

    public void setTripMasterPk(String tripMasterPk) {
        this.tripMasterPk = tripMasterPk;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getTripFrom() {
        return tripFrom;
    }

    public void setTripFrom(String tripFrom) {
        this.tripFrom = tripFrom;
    }

    public String getTripTo() {
        return tripTo;
    }

    public void setTripTo(String tripTo) {
        this.tripTo = tripTo;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
