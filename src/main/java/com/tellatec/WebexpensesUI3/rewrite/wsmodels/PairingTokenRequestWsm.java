/*
 * Request bean with a settable token plus the JVM's default time zone id, captured when the object
 * is created.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.TimeZone;

public class PairingTokenRequestWsm {
    private String token;

    /**
     * Evaluated once at construction, so a later change to the default time zone leaves existing
     * instances unchanged; the field has no setter.
     */
    private final String timezone = TimeZone.getDefault().getID();

    public void setToken(String token) {
        this.token = token;
    }
}
