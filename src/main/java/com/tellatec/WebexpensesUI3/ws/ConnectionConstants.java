/*
 * Reads the stored base URL once, when the object is built, and decides SSL use from a
 * case-insensitive https prefix.
 */
package com.tellatec.WebexpensesUI3.ws;

import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;

class ConnectionConstants {

    private String baseUrl = CredentialsSp.getBaseUrl();
    /**
     * A null URL gives false.
     */
    private boolean useSSL = baseUrl != null && baseUrl.toLowerCase().startsWith("https");

    String getBaseUrl() {
        return baseUrl;
    }

    boolean getUseSSL() {
        return useSSL;
    }

}
