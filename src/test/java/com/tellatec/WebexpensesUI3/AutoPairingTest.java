/*
 * Checks that the first launch pairs the device on its own from preference files a legacy install
 * left behind, and then lands on Home. Each test seeds those files, launches through AppHost and
 * lets the app run for up to 3000 ms. It then checks the stored pairing credential, the master
 * data user and the auto-pairing flags. The @Before hook turns on PairingSteps' background-work
 * tracking before each test, ahead of any launch.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.sp.AutoPairingCredentialsSp;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Auto-pairing at the first start from what the legacy app version left in its preferences. */
@RunWith(AppTestRunner.class)
public class AutoPairingTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own host and no
     * activities carry over between them.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void track() {
        PairingSteps.trackBackgroundWork();
    }

    @Test
    public void aLegacySingleSignOnPairsThroughTheRefreshedAccessTokenAndOpensHome() {
        // commit() writes synchronously, so the legacy values are on disk before the launch reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("sso_enabled", true).putString("sso_server", "sso.portal.example").commit();
        // The access token is stored as already expired, so pairing has to go through the stored
        // refresh token.
        app.getSharedPreferences("OAUTH_CREDENTIALS", Context.MODE_PRIVATE).edit()
                .putString("OAUTH_ACCESS_TOKEN", "expired-token").putLong("OAUTH_TOKEN_EXPIRY_DATE", 1000L)
                .putString("OAUTH_REFRESH_TOKEN", "alice-refresh").commit();

        host.launch();
        // Lets the launch and the pairing it starts run for up to 3000 ms, so Home and the
        // credential can be checked.
        PairingSteps.settle(host, 3000);

        assertNotNull(host.find(HomeActivity.class));
        PairingCredential credential = PairingCredentialsUtil.getCurrentPairingCredential();
        // The server URL is not among the seeded values; it comes out of the pairing.
        assertEquals("https://gb.portal.example/we/", credential.getUrl());
        assertEquals("alice@stub.example", credential.getEmail());
        assertEquals("Alice Walker", MasterData.getUser().getName());
        // The legacy leftovers are consumed: the attempt is recorded, SSO reads as off and the
        // refresh token is gone.
        assertTrue(AutoPairingCredentialsSp.getAutoPairingAttempted());
        assertFalse(AutoPairingCredentialsSp.isSsoEnabled());
        assertEquals(null, AutoPairingCredentialsSp.getOAuthRefreshToken());
    }

    @Test
    public void aLegacyLoginPairsWithItsBadgeAndForgetsThePassword() {
        // Kept as a reference so that the password's removal from this same file can be checked
        // after pairing.
        SharedPreferences credentials = app.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        credentials.edit().putString("username", "bob@stub.example").putString("password", "bob-pass").commit();
        // The region picks the server: AUSTRALIA here is expected to come back as the au host URL.
        app.getSharedPreferences("applicationSettings", Context.MODE_PRIVATE).edit().putString("region", "AUSTRALIA").commit();
        // The badge orientation is stored as the text "90" and is expected back as the float 90.
        app.getSharedPreferences("contactBadge", Context.MODE_PRIVATE).edit()
                .putString("contactBadgeImage", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMwSJgAAAHkASHKbNIyAAAAAElFTkSuQmCC").putString("contactBadgeOrientation", "90").commit();

        host.launch();
        PairingSteps.settle(host, 3000);

        assertNotNull(host.find(HomeActivity.class));
        PairingCredential credential = PairingCredentialsUtil.getCurrentPairingCredential();
        assertEquals("https://au.portal.example/we/", credential.getUrl());
        assertEquals("Bob Chen", credential.getName());
        assertEquals(90f, credential.getContactBadge().getOrientation().floatValue(), 0f);
        assertFalse(credentials.contains("password"));
        assertFalse(AutoPairingCredentialsSp.isLoginCredentialsAvailable());
    }
}
