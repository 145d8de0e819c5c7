package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * A role of the user, e.g. "Claimant" or "Approver".
 */
public class Role implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
