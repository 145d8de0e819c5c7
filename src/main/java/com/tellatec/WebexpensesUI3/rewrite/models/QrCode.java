package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Content of a pairing QR code: the service base url and the one-time token.
 */
public class QrCode {
    private String url;
    private String token;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
