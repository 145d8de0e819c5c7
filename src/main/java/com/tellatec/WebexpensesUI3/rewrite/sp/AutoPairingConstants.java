/*
 * Holds the strings that AutoPairingCredentialsSp uses as SharedPreferences file names
 * (CONTACT_BADGE, OVERRIDES, OAUTH_CREDENTIALS, AUTO_PAIR) and as keys inside those files, plus
 * two region values and their base URLs. getBaseUrl() compares the stored region only against
 * REGION_APAC and otherwise uses the Europe URL, so REGION_EUROPE matters only as the default.
 */
package com.tellatec.WebexpensesUI3.rewrite.sp;

public class AutoPairingConstants {

    public static final String CONTACT_BADGE = "contactBadge";
    public static final String CONTACT_BADGE_IMAGE = "contactBadgeImage";
    public static final String CONTACT_BADGE_IMAGE_PATH = "contactBadgeImagePath";
    public static final String CONTACT_BADGE_ORIENTATION = "contactBadgeOrientation";
    /**
     * Same key "password" that isLoginCredentialsAvailable() checks by literal in the
     * "credentials" file; clearAllCredentials() removes it through this constant.
     */
    public static final String USER_PASSWORD = "password";
    public static final String OVERRIDES_URL_PREFIX = "OverrideURLPrefix";
    public static final String OVERRIDES = "Overrides";
    public static final String REGION = "region";
    public static final String REGION_EUROPE = "EUROPE";
    public static final String REGION_APAC = "AUSTRALIA";
    public static final String URL_EUROPE = "https://gb.portal.example/we/";
    public static final String URL_APAC = "https://au.portal.example/we/";
    public static final String OAUTH_CREDENTIALS = "OAUTH_CREDENTIALS";
    public static final String OAUTH_ACCESS_TOKEN = "OAUTH_ACCESS_TOKEN";
    public static final String OAUTH_REFRESH_TOKEN = "OAUTH_REFRESH_TOKEN";
    public static final String OAUTH_TOKEN_EXPIRY_DATE = "OAUTH_TOKEN_EXPIRY_DATE";
    public static final String AUTO_PAIR = "AUTO_PAIR";
    public static final String AUTO_PAIR_ATTEMPTED = "ATTEMPTED_AUTO_PAIR";
    public static final String SSO_ENABLED_KEY = "sso_enabled";
    public static final String SSO_SERVER_KEY = "sso_server";
}
