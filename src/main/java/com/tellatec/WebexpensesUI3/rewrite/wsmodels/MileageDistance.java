/*
 * Holds a route for a claim, made of a start, an end and optional stops in between, together with
 * its distance in mileage units and any error messages. The distance getters turn an unset
 * distance into 0, and isMilageUnitsNull tells an unset distance apart from a real 0.
 * getReturnMileage doubles the distance, and getTravelViaSeparatedList joins the stops with ";".
 * equals compares only the route and ignores claimId, distance and errors.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class MileageDistance {
    private Long claimId;

    private String travelFrom;

    private String travelTo;

    /**
     * Starts empty, so the stops can be appended to without first setting a list.
     */
    private List<String> travelVia = new ArrayList<String>();

    private Double numberofMileageUnits;

    private List<String> errors;

    public Long getClaimId() {
        return claimId;
    }

    public void setClaimId(Long claimId) {
        this.claimId = claimId;
    }

    public String getTravelFrom() {
        return travelFrom;
    }

    public void setTravelFrom(String travelFrom) {
        this.travelFrom = travelFrom;
    }

    public String getTravelTo() {
        return travelTo;
    }

    public void setTravelTo(String travelTo) {
        this.travelTo = travelTo;
    }

    public List<String> getTravelVia() {
        return travelVia;
    }

    public void setTravelVia(List<String> travelVia) {
        this.travelVia = travelVia;
    }

    public Double getNumberofMileageUnits() {
        // Returns 0 when no distance is set, so this value alone cannot tell unset from a genuine
        // 0; call isMilageUnitsNull to tell them apart.
        return numberofMileageUnits == null ? 0d : numberofMileageUnits;
    }

    public void setNumberofMileageUnits(Double numberofMileageUnits) {
        this.numberofMileageUnits = numberofMileageUnits;
    }

    public Boolean isMilageUnitsNull() {
        return numberofMileageUnits == null;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public Double getReturnMileage() {
        // Doubles the one-way distance for a round trip, so 12.5 becomes 25.0; an unset distance
        // gives 0.
        return numberofMileageUnits == null ? 0d : numberofMileageUnits * 2;
    }

    /**
     * Joins the stops through ListUtil.toSeparatedString with ";" as the separator; the meaning of
     * the false argument lies in ListUtil. A null list gives "".
     */
    public String getTravelViaSeparatedList() {
        if (this.travelVia != null) {
            return ListUtil.toSeparatedString(this.travelVia,
                    ";", false);
        }
        return "";
    }

    /**
     * Calls getClass on the argument first, so passing null throws NullPointerException instead of
     * returning false.
     */
    public boolean equals(Object object) {
        if (object.getClass().isAssignableFrom(MileageDistance.class)) {
            MileageDistance cObj = (MileageDistance) object;

            // For each endpoint, the two terms together require both values to be null or both to
            // be equal. For the stops, both lists must be null, or both must be set with the same
            // size and this list must contain all of the other's. Order is therefore ignored, so
            // [A, B] equals [B, A]. Counts are not checked either: [A, A, B] and [A, B, B] have
            // equal size and pass containsAll, so they compare equal.
            return (getTravelFrom() == null || getTravelFrom().equals(cObj.getTravelFrom()))
                    && (getTravelFrom() == null && cObj.getTravelFrom() == null || getTravelFrom() != null && cObj.getTravelFrom() != null)
                    && (getTravelTo() == null || getTravelTo().equals(cObj.getTravelTo()))
                    && (getTravelTo() == null && cObj.getTravelTo() == null || getTravelTo() != null && cObj.getTravelTo() != null)
                    && (getTravelVia() == null && cObj.getTravelVia() == null || getTravelVia() != null && cObj.getTravelVia() != null
                    && getTravelVia().size() == cObj.getTravelVia().size() &&
                    getTravelVia().containsAll(cObj.getTravelVia()));
        } else {
            // Any other class falls back to Object's identity comparison.
            return super.equals(object);
        }
    }
}
