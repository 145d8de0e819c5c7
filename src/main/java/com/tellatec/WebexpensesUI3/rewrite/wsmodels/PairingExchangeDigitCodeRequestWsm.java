/*
 * Request bean holding a code and a device description sent together, both plain strings that stay
 * null until set and are not validated.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class PairingExchangeDigitCodeRequestWsm {
    private String code;

    private String deviceDescription;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }
}
