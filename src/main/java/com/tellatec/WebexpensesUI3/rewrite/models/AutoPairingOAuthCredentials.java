/*
 * Mutable pair of strings, an access token and a device description, filled after the no-argument
 * constructor runs; both stay null until their setters are called.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class AutoPairingOAuthCredentials
{
    private String accessToken;
    private String deviceDescription;

    public AutoPairingOAuthCredentials(){}

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getDeviceDescription()
    {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription)
    {
        this.deviceDescription = deviceDescription;
    }
}
