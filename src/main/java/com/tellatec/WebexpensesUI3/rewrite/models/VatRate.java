package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * VAT rate in percent for a country and company. A rate of -1.0 means "No VAT".
 */
public class VatRate implements Serializable {
    private Long id;
    private String name;
    private Double rate;
    private Country country;
    private Company company;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getRate() {
        return rate;
    }

    public Country getCountry() {
        return country;
    }

    public Company getCompany() {
        return company;
    }
}
