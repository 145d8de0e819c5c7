package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * Legacy username and password with the device description, sent to turn a standard login into a
 * device pairing.
 */
public class AutoPairingLoginCredentials {
    private String username;
    private String password;
    private String deviceDescription;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }
}
