/*
 * Mutable result holder combining a token exchange response with a PairingStatus value, both null
 * until set through the no-argument constructor and setters.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;

public class AutoPairingResult
{
    /**
     * Nothing here ties this field to pairingStatus, so it can stay null while a status is set;
     * callers should check it before use.
     */
    private PairingExchangeTokenResponseWsm tokenResponse;
    private PairingStatus pairingStatus;

    public AutoPairingResult(){}

    public PairingExchangeTokenResponseWsm getTokenResponse()
    {
        return tokenResponse;
    }

    public void setTokenResponse(PairingExchangeTokenResponseWsm tokenResponse)
    {
        this.tokenResponse = tokenResponse;
    }

    public PairingStatus getPairingStatus()
    {
        return pairingStatus;
    }

    public void setPairingStatus(PairingStatus pairingStatus)
    {
        this.pairingStatus = pairingStatus;
    }
}
