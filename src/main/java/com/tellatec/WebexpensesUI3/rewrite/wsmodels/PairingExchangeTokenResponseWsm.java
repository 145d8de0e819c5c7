package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Answer to a pairing exchange: id is the device pairing id, and pairingToken is what later
 * authentications send.
 */
public class PairingExchangeTokenResponseWsm {
    private Long id;
    private String name;
    private String email;
    private String pairingToken;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPairingToken() {
        return pairingToken;
    }
}
