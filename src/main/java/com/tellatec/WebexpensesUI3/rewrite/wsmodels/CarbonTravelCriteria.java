/*
 * Mutable holder for carbon travel criteria: claim, date, route, vehicle, fuel, size, distance,
 * emission, data set and error fields, each with a plain getter and setter.
 * ClaimItemWsmfc.getCarbonFetchDetails hands an instance to GsonParser.gsonToJson. All fields are
 * wrapper or reference types, so anything not set stays null rather than false or zero. Setters
 * store values without any checks.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

public class CarbonTravelCriteria {
    private Long claimId;
    private Boolean distanceInKm;
    private Long expenseDate;
    private String travelFrom;
    private String travelTo;
    /**
     * Typed by the nested vehicleTypes enum, so only Car, Air, Rail, Bicycle or null can be held.
     */
    private vehicleTypes vehicleType;
    private Boolean companyCar;
    /**
     * Kept as Double while distance and carbonEmission are Float, so values set here keep more
     * precision than those two fields.
     */
    private Double numberofMileageUnits;
    private String fuel;
    private Boolean returnJourney;
    private String size;
    /**
     * Stored and returned by reference, so changes a caller makes to the list after setting it are
     * seen by this object.
     */
    private List<String> travelVia;
    /**
     * A single Long, while size and fuel are separate Strings; nothing in this class keeps them
     * consistent with each other.
     */
    private Long vehicleSizeandFuel;
    private Float distance;
    private Float carbonEmission;
    private String dataSetName;
    private Long dataSetYear;
    /**
     * Handled by reference like travelVia, and null when never set.
     */
    private List<String> errors;

    public vehicleTypes getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(vehicleTypes vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Double getNumberofMileageUnits() {
        return numberofMileageUnits;
    }

    public void setNumberofMileageUnits(Double numberofMileageUnits) {
        this.numberofMileageUnits = numberofMileageUnits;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Long getVehicleSizeandFuel() {
        return vehicleSizeandFuel;
    }

    public void setVehicleSizeandFuel(Long vehicleSizeandFuel) {
        this.vehicleSizeandFuel = vehicleSizeandFuel;
    }

    public Boolean getReturnJourney() {
        return returnJourney;
    }

    public void setReturnJourney(Boolean returnJourney) {
        this.returnJourney = returnJourney;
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

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Float getCarbonEmission() {
        return carbonEmission;
    }

    public void setCarbonEmission(Float carbonEmission) {
        this.carbonEmission = carbonEmission;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public Long getClaimId() {
        return claimId;
    }

    public void setClaimId(Long claimId) {
        this.claimId = claimId;
    }

    public Boolean getDistanceInKm() {
        return distanceInKm;
    }

    public void setDistanceInKm(Boolean distanceInKm) {
        this.distanceInKm = distanceInKm;
    }

    public Long getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(Long expenseDate) {
        this.expenseDate = expenseDate;
    }

    public Boolean getCompanyCar() {
        return companyCar;
    }

    public void setCompanyCar(Boolean companyCar) {
        this.companyCar = companyCar;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public Long getDataSetYear() {
        return dataSetYear;
    }

    public void setDataSetYear(Long dataSetYear) {
        this.dataSetYear = dataSetYear;
    }

    /**
     * Constant names are case-sensitive, and renaming one changes any name-based text form of
     * vehicleType.
     */
    public enum vehicleTypes {
        Car, Air, Rail, Bicycle
    }
}
