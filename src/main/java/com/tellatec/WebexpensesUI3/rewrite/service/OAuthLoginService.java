/*
 * Reads and renews OAuth tokens for single sign-on against an ADFS token endpoint.
 * getOAuthConnectionDetails packages the stored access token with the device description. It also
 * flags a refresh when the stored token is missing or expired and a refresh token is available.
 * renewAccessToken builds a form-encoded refresh_token grant for the stored SSO server, posts it
 * over HTTPS and returns the raw response body. Stored values are read from
 * AutoPairingCredentialsSp and nothing here writes them back.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingOAuthConnection;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingOAuthCredentials;
import com.tellatec.WebexpensesUI3.rewrite.sp.AutoPairingCredentialsSp;
import com.tellatec.WebexpensesUI3.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class OAuthLoginService {

    /**
     * Returns the response body joined into one string when the server answers 200. Any other
     * status gives an empty string, and an exception gives null.
     */
    public static String renewAccessToken(String refreshToken) {
        final String serverName = AutoPairingCredentialsSp.getSsoServerName();
        final String tokenUrl = getTokenUrl(serverName);
        final String tokenPostData = getTokenRenewPostData(refreshToken);
        return callAccessTokenApi(tokenUrl, tokenPostData);
    }

    public static AutoPairingOAuthConnection getOAuthConnectionDetails() {

        AutoPairingOAuthConnection oAuthConnection = new AutoPairingOAuthConnection();
        final AutoPairingOAuthCredentials credentials;

        final String accessToken = AutoPairingCredentialsSp.getOAuthAccessToken();
        final Date accessTokenExpiry = AutoPairingCredentialsSp.getOAuthExpiryDate();

        // A token counts as stale once its expiry is before now. A refresh is flagged only when a
        // non-empty refresh token is stored; otherwise setRequiresRefresh is never called.
        final boolean requiresRefresh = (accessToken == null || accessToken.isEmpty() || accessTokenExpiry.before(new Date()));
        if (requiresRefresh) {
            final String refreshToken = AutoPairingCredentialsSp.getOAuthRefreshToken();
            if (refreshToken != null && !refreshToken.isEmpty()) {
                oAuthConnection.setRefreshToken(refreshToken);
                oAuthConnection.setRequiresRefresh(true);
            }
        }

        // The stored access token is passed on even when it is stale or empty, alongside the
        // refresh flag.
        credentials = new AutoPairingOAuthCredentials();
        credentials.setAccessToken(accessToken);
        credentials.setDeviceDescription(DeviceUtil.getDeviceDescription());
        oAuthConnection.setOauthCredentials(credentials);

        return oAuthConnection;
    }

    private static String getTokenRenewPostData(String refreshToken) {
        // The redirect URI is URL-encoded by getRedirectUri before it goes into the form body.
        return String.format("grant_type=refresh_token&client_id=%s&redirect_uri=%s&refresh_token=%s", "CLIENT_ID_PLACEHOLDER", getRedirectUri(), refreshToken);
    }

    private static String getTokenUrl(String serverName) {
        return String.format("https://%s/adfs/oauth2/token", serverName);
    }

    private static String getRedirectUri() {

        try {
            return URLEncoder.encode("wbx-mobile://auth-response/", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.log(e, "Unable to encode URI with UTF-8");
        }
        // Reached only if UTF-8 encoding fails, in which case the redirect_uri parameter is sent
        // empty.
        return "";
    }

    private static String callAccessTokenApi(String tokenUrl, String tokenPostData) {
        StringBuilder strResp = new StringBuilder();
        HttpsURLConnection connection = null;

        try {
            URL tokenUr = new URL(tokenUrl);
            connection = (HttpsURLConnection) tokenUr.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            // Only the connect timeout is set, to 60 seconds; reads use the connection's default.
            connection.setConnectTimeout(60000);

            DataOutputStream accessTokenRequest = new DataOutputStream(connection.getOutputStream());
            // The body is written before connect(). getOutputStream already opens the connection,
            // so the later connect() call has no further effect.
            accessTokenRequest.writeBytes(tokenPostData);

            try {
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final InputStream response = connection.getInputStream();
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                    String respLine;
                    // Lines are appended without separators, so a multi-line body ends up on one
                    // line.
                    while ((respLine = reader.readLine()) != null) {
                        strResp.append(respLine);
                    }
                }
                accessTokenRequest.flush();
                accessTokenRequest.close();
                return strResp.toString();
            } finally {
                // The connection is disconnected on every path out of the inner block, including
                // after a non-200 status.
                connection.disconnect();
            }
        } catch (Exception e) {
            ErrorLogger.log(e, String.format("Call to ADFS server failed (%s)", tokenUrl));
            return null;
        }
    }
}
