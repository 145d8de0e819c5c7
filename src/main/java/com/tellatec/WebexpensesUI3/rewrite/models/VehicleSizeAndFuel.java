/*
 * Holds a vehicle category and a fuel type together with a combined label, which toString returns
 * so the object shows as that label wherever its string form is used.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * Vehicle size and fuel class is related to car fuel. This class defines vehicle category and fuel type.
 */
public class VehicleSizeAndFuel implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable after class changes as long as it
     * stays 1L and the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private Long id;
    private String vehicleSizeandFuel;
    private String fuelType;
    private String vehicleSize;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVehicleSizeandFuel() {
        return vehicleSizeandFuel;
    }

    public void setVehicleSizeandFuel(String vehicleSizeandFuel) {
        this.vehicleSizeandFuel = vehicleSizeandFuel;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getVehicleSize() {
        return vehicleSize;
    }


    public void setVehicleSize(String vehicleSize) {
        this.vehicleSize = vehicleSize;
    }

    /**
     * Returns the stored combined label as is; it is not built from fuelType and vehicleSize and
     * may be null.
     */
    @Override
    public String toString() {
        return vehicleSizeandFuel;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
