package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Carries the QR code token and a device description.
 */
public class PairingExchangeQrCodeRequestWsm {
    private String token;

    private String deviceDescription;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }
}
