package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * A vehicle the user may claim mileage for.
 */
public class UserVehicle implements Serializable {
    private Vehicle vehicle;

    public Vehicle getVehicle() {
        return vehicle;
    }
}
