package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * Mileage rate a claim item was charged at.
 */
public class MileageRate implements Serializable {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
