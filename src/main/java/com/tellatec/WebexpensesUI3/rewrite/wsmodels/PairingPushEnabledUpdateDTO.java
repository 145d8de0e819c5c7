/*
 * Carries a pairing id and the enabled value to apply to it. The constructor sets both and setters
 * allow later changes. Both are primitives, so neither can be null.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class PairingPushEnabledUpdateDTO {

    private long pairingId;

    private boolean enabled;

    public PairingPushEnabledUpdateDTO(long pairingId, boolean enabled) {
        this.pairingId = pairingId;
        this.enabled = enabled;
    }

    public long getPairingId() {
        return pairingId;
    }

    public void setPairingId(long pairingId) {
        this.pairingId = pairingId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
