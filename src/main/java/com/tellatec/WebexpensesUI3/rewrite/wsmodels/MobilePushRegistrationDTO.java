/*
 * Registration payload tying a pairing id to a platform token, with flags for whether an SNS
 * endpoint is enabled and whether the token changed. The id and token are final and set once in
 * the constructor. Only the two flags can be changed later.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class MobilePushRegistrationDTO {
    /**
     * Final with no setter, so it stays fixed for the object's lifetime.
     */
    private final long pairingId;

    /**
     * Also final; to register a different token, a new object must be built.
     */
    private final String platformToken;

    /**
     * Can be changed after construction, unlike the id and the token.
     */
    private boolean snsEndpointEnabled;

    private boolean tokenChange;

    public MobilePushRegistrationDTO(long pairingId, String platformToken, boolean snsEndpointEnabled, boolean tokenChange) {
        this.pairingId = pairingId;
        this.platformToken = platformToken;
        this.snsEndpointEnabled = snsEndpointEnabled;
        this.tokenChange = tokenChange;
    }

    public long getPairingId() {
        return pairingId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public boolean isSnsEndpointEnabled() {
        return snsEndpointEnabled;
    }

    public void setSnsEndpointEnabled(boolean snsEndpointEnabled) {
        this.snsEndpointEnabled = snsEndpointEnabled;
    }

    public boolean isTokenChange() {
        return tokenChange;
    }

    public void setTokenChange(boolean tokenChange) {
        this.tokenChange = tokenChange;
    }
}
