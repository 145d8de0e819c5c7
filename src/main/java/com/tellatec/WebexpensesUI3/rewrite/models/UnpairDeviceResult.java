/*
 * Plain holder for a pairing credential and a pairing status, each set and read through its own
 * accessor with no checks or defaults, so both start null.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class UnpairDeviceResult {
    private PairingCredential pairingCredential;
    private PairingStatus pairingStatus;

    public PairingCredential getPairingCredential() {
        return pairingCredential;
    }

    public void setPairingCredential(PairingCredential pairingCredential) {
        this.pairingCredential = pairingCredential;
    }

    public PairingStatus getPairingStatus() {
        return pairingStatus;
    }

    public void setPairingStatus(PairingStatus pairingStatus) {
        this.pairingStatus = pairingStatus;
    }
}
