/*
 * Mutable holder joining a refresh token, a flag saying whether a refresh is needed, and a nested
 * AutoPairingOAuthCredentials object with the access token and device description.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class AutoPairingOAuthConnection
{
    private String refreshToken;
    /**
     * Defaults to false and is read through requiresRefresh() instead of isRequiresRefresh(), so
     * JavaBeans introspection sees only the setter for this property.
     */
    private boolean requiresRefresh;
    private AutoPairingOAuthCredentials oauthCredentials;

    public AutoPairingOAuthConnection(){}

    /**
     * Returns the same credentials instance that was set, so changes made through it show up here;
     * null until set.
     */
    public AutoPairingOAuthCredentials getOauthCredentials()
    {
        return oauthCredentials;
    }

    public void setOauthCredentials(AutoPairingOAuthCredentials oauthCredentials)
    {
        this.oauthCredentials = oauthCredentials;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public boolean requiresRefresh()
    {
        return requiresRefresh;
    }

    public void setRequiresRefresh(boolean requiresRefresh)
    {
        this.requiresRefresh = requiresRefresh;
    }
}
