package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * Country from the master data. primaryRecord marks the country chosen for an ISO code that
 * several records share.
 */
public class Country implements Serializable {
    private Long id;
    private String name;
    private String iso2Code;
    private Long currencyId;
    private Boolean enabled;
    private Boolean primaryRecord;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIso2Code() {
        return iso2Code;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getPrimaryRecord() {
        return primaryRecord;
    }
}
