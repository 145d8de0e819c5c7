package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * Company or private vehicle with its odometer reading at the start of a claim.
 */
public class Vehicle implements Serializable {
    private Long id;
    private String registrationNumber;
    private Double startOdometerUnits;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public Double getStartOdometerUnits() {
        return startOdometerUnits;
    }

    public void setStartOdometerUnits(Double startOdometerUnits) {
        this.startOdometerUnits = startOdometerUnits;
    }
}
