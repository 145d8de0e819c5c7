/*
 * Reads and clears sign-in state spread over several preference files: the username and password
 * in "credentials", OAuth tokens and expiry in OAUTH_CREDENTIALS, SSO flags in the default
 * preferences, contact-badge data, and an auto-pairing flag. It also chooses the server base URL,
 * preferring a non-empty override and otherwise mapping the region saved in "applicationSettings"
 * to one of two fixed URLs. clearAllCredentials() wipes these stores together but leaves the
 * username and the auto-pairing flag in place.
 */
package com.tellatec.WebexpensesUI3.rewrite.sp;

import static com.tellatec.WebexpensesUI3.rewrite.sp.AutoPairingConstants.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.util.Date;

public class AutoPairingCredentialsSp {

    /**
     * Reads the default preferences file, not a named one; false when never set or after
     * clearAllCredentials() removes the key.
     */
    public static boolean isSsoEnabled() {
        return PreferenceManager
                .getDefaultSharedPreferences(SubApp.getApp())
                .getBoolean(SSO_ENABLED_KEY, false);
    }

    /**
     * Both username and password must exist and be non-empty; e.g. after clearAllCredentials()
     * removes the password this returns false even though the username is still stored.
     */
    public static boolean isLoginCredentialsAvailable() {
        SharedPreferences credentialsPrefs = SubApp.getApp().getSharedPreferences("credentials", Context.MODE_PRIVATE);
        if (credentialsPrefs.contains("username") &&
                credentialsPrefs.contains("password") &&
                !credentialsPrefs.getString("username", "").isEmpty() &&
                !credentialsPrefs.getString("password", "").isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Four files are edited, each with its own apply(), so the removals take effect file by file
     * rather than as one transaction.
     */
    public static void clearAllCredentials() {
        SharedPreferences.Editor passwordEditor = SubApp.getApp().getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
        // Only the password is removed from "credentials"; the username and cookie stay, so
        // CredentialsSp.getUsername() still returns the last user.
        passwordEditor.remove(USER_PASSWORD);
        passwordEditor.apply();

        SharedPreferences.Editor oauthTokenEditor = SubApp.getApp().getSharedPreferences(OAUTH_CREDENTIALS, Context.MODE_PRIVATE).edit();
        oauthTokenEditor.remove(OAUTH_ACCESS_TOKEN);
        oauthTokenEditor.remove(OAUTH_TOKEN_EXPIRY_DATE);
        oauthTokenEditor.remove(OAUTH_REFRESH_TOKEN);
        oauthTokenEditor.apply();

        // SSO settings live in the default preferences file, which is why isSsoEnabled() and
        // getSsoServerName() read there.
        SharedPreferences.Editor ssoAuthEditor = PreferenceManager.getDefaultSharedPreferences(SubApp.getApp()).edit();
        ssoAuthEditor.remove(SSO_ENABLED_KEY);
        ssoAuthEditor.remove(SSO_SERVER_KEY);
        ssoAuthEditor.apply();

        SharedPreferences.Editor badgeInfoEditor = SubApp.getApp().getSharedPreferences(CONTACT_BADGE, Context.MODE_PRIVATE).edit();
        badgeInfoEditor.remove(CONTACT_BADGE_IMAGE);
        badgeInfoEditor.remove(CONTACT_BADGE_IMAGE_PATH);
        badgeInfoEditor.remove(CONTACT_BADGE_ORIENTATION);
        badgeInfoEditor.apply();
    }

    public static String getOAuthRefreshToken() {
        SharedPreferences prefs = SubApp.getApp().getSharedPreferences(OAUTH_CREDENTIALS, Context.MODE_PRIVATE);

        // Null means no token was ever stored or it was removed by clearAllCredentials();
        // otherwise the stored string is returned.
        if (prefs.contains(OAUTH_REFRESH_TOKEN)) {
            return prefs.getString(OAUTH_REFRESH_TOKEN, "");
        }

        return null;
    }

    public static String getOAuthAccessToken() {
        SharedPreferences prefs = SubApp.getApp().getSharedPreferences(OAUTH_CREDENTIALS, Context.MODE_PRIVATE);

        if (prefs.contains(OAUTH_ACCESS_TOKEN)) {
            return prefs.getString(OAUTH_ACCESS_TOKEN, "");
        }

        return null;
    }

    /**
     * With no stored expiry the current time is returned, e.g. after clearAllCredentials() the
     * result is now, so the token reads as expiring at once rather than as still valid.
     */
    public static Date getOAuthExpiryDate() {
        SharedPreferences prefs = SubApp.getApp().getSharedPreferences(OAUTH_CREDENTIALS, Context.MODE_PRIVATE);

        long date = new Date().getTime();
        if (prefs.contains(OAUTH_TOKEN_EXPIRY_DATE)) {
            date = prefs.getLong(OAUTH_TOKEN_EXPIRY_DATE, date);
        }

        return new Date(date);
    }

    /**
     * Returns an empty string, not null, when no SSO server is stored.
     */
    public static String getSsoServerName() {
        return PreferenceManager
                .getDefaultSharedPreferences(SubApp.getApp())
                .getString(SSO_SERVER_KEY, "");
    }

    /**
     * Resolution order: a non-empty OVERRIDES_URL_PREFIX wins; otherwise the region from
     * "applicationSettings" chooses the URL. E.g. region "AUSTRALIA" gives URL_APAC, while "ASIA"
     * or a missing region gives URL_EUROPE.
     */
    public static String getBaseUrl() {
        SharedPreferences overriderPrefs = SubApp.getApp().getSharedPreferences(OVERRIDES, Context.MODE_PRIVATE);
        if (overriderPrefs.contains(OVERRIDES_URL_PREFIX) && overriderPrefs.getString(OVERRIDES_URL_PREFIX, null) != null) {
            String prefixURLValue = overriderPrefs.getString(OVERRIDES_URL_PREFIX, null);
            // An empty override falls through to the region lookup instead of returning a blank
            // base URL.
            if (prefixURLValue != null && !prefixURLValue.isEmpty()) {
                return prefixURLValue;
            }
        }

        String region;
        try {
            // getString throws ClassCastException if region was stored as a non-string; the catch
            // then uses the Europe region.
            region = SubApp.getApp().getSharedPreferences("applicationSettings", Context.MODE_PRIVATE)
                    .getString(REGION, REGION_EUROPE);
        } catch (Exception ex) {
            // Fall back to the default region
            region = REGION_EUROPE;
        }

        try {
            // Only an exact, case-sensitive match with REGION_APAC selects the APAC URL.
            String baseUrl = (region.equals(REGION_APAC)) ? URL_APAC : URL_EUROPE;
            Log.d("Auto-pairing", String.format("Using base URL (%s) for region (%s)", baseUrl, region));
            return baseUrl;
        } catch (Exception ex) {
            // Any exception here is logged to ErrorLogger and logcat, and the Europe URL is
            // returned below.
            ErrorLogger.log(ex, "Connection constants get base URL error (debug)");
            Log.e("Auto-pairing", String.format("Error accessing base URL: %s", ex.getMessage()));
        }

        return URL_EUROPE;
    }

    /**
     * This method retrieves a 'attempted auto pair' boolean
     * from shared preferences via the Auto Pair SharedPreferences file
     *
     * @return has auto pairing previously been attempted
     */
    public static boolean getAutoPairingAttempted() {
        SharedPreferences prefs =
                SubApp.getApp().getSharedPreferences(AUTO_PAIR, Context.MODE_PRIVATE);
        // An absent key and a stored false both yield false.
        if (prefs.contains(AUTO_PAIR_ATTEMPTED)) {
            return prefs.getBoolean(AUTO_PAIR_ATTEMPTED, false);
        }
        return false;
    }

    /**
     * This method sets a 'attempted auto pair' boolean
     * to shared preferences via the Auto Pair SharedPreferences file
     *
     * @param ap indicates whether or not auto pairing has been triggered
     */
    public static void setAutoPairingAttempted(boolean ap) {
        SharedPreferences.Editor prefEdit = SubApp.getApp()
                .getSharedPreferences(AUTO_PAIR, Context.MODE_PRIVATE).edit();
        prefEdit.putBoolean(AUTO_PAIR_ATTEMPTED, ap);
        prefEdit.apply();
    }

    /**
     * Null when no badge image is stored, including after clearAllCredentials() removes it.
     */
    public String getContactBadgeImage() {
        SharedPreferences prefs =
                SubApp.getApp().getSharedPreferences(CONTACT_BADGE, Context.MODE_PRIVATE);
        if (prefs.contains(CONTACT_BADGE_IMAGE)) {
            return prefs.getString(CONTACT_BADGE_IMAGE, null);
        }
        return null;
    }

    public String getContactBadgeImagePath() {
        SharedPreferences prefs =
                SubApp.getApp().getSharedPreferences(CONTACT_BADGE, Context.MODE_PRIVATE);
        if (prefs.contains(CONTACT_BADGE_IMAGE_PATH)) {
            return prefs.getString(CONTACT_BADGE_IMAGE_PATH, null);
        }
        return null;
    }

    /**
     * Orientation is kept as a string, so callers must convert it themselves.
     */
    public String getContactBadgeOrientation() {
        SharedPreferences prefs =
                SubApp.getApp().getSharedPreferences(CONTACT_BADGE, Context.MODE_PRIVATE);
        if (prefs.contains(CONTACT_BADGE_ORIENTATION)) {
            return prefs.getString(CONTACT_BADGE_ORIENTATION, null);
        }
        return null;
    }
    
}
