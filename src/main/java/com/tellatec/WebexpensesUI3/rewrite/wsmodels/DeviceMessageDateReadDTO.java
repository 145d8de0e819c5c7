/*
 * Carries a single nullable pairing id, given at construction and changeable through the setter.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class DeviceMessageDateReadDTO {
    /**
     * Package-private rather than private, so other classes in this package can also read and
     * write it directly.
     */
    Long pairingId;

    public DeviceMessageDateReadDTO(Long pairingId) {
        super();
        this.pairingId = pairingId;
    }

    public Long getPairingId() {
        return pairingId;
    }

    public void setPairingId(Long pairingId) {
        this.pairingId = pairingId;
    }
}
