/*
 * Robolectric tests of where the app ends up after a launch, depending on the pairing kept on the
 * device. With none, the splash leads on to the pairing wizard's welcome page. With a stored
 * pairing, a relaunch opens a new HomeActivity with the user's master data. A pairing the server
 * no longer knows is deleted and the wizard opens, and a locked account shows an alert in front of
 * the wizard. Each test drives its AppHost through PairingSteps helpers, and
 * PairingSteps.trackBackgroundWork runs before every test, ahead of any launch.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class StartupRoutingTest {

    /**
     * JUnit makes a new instance for every test method, so each test starts with its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void track() {
        PairingSteps.trackBackgroundWork();
    }

    @Test
    public void withoutPairingTheLauncherEndsOnTheWizardsWelcomePage() {
        assertTrue(host.launch() instanceof SplashActivity);

        Activity front = PairingSteps.settle(host, 3000);

        assertEquals(PairingWizardActivity.class, front.getClass());
        // The wizard's first fragment must be its welcome page.
        Fragment page = ((FragmentActivity) front).getSupportFragmentManager().getFragments().get(0);
        assertEquals(PairingWizardWelcomeFragment.class, page.getClass());
    }

    @Test
    public void aStoredPairingReconnectsAndOpensHome() {
        PairingSteps.pairWithDigits(host, "10000640");
        // Kept so the relaunch can be shown to open a different HomeActivity rather than reuse
        // this one.
        HomeActivity before = host.find(HomeActivity.class);

        PairingSteps.relaunch(host);

        HomeActivity home = host.find(HomeActivity.class);
        assertNotNull(home);
        assertNotSame(before, home);
        assertEquals("Alice Walker", MasterData.getUser().getName());
        assertNull(host.find(PairingWizardActivity.class));
    }

    @Test
    public void aDeviceNoLongerPairedLosesItsPairingAndOpensTheWizard() throws Exception {
        PairingSteps.pairWithDigits(host, "10000640");
        // Unpairing uses the token of the stored credential, so the relaunch meets a pairing the
        // server has dropped.
        PairingSteps.unpairOnServer(PairingCredentialsUtil.getCurrentPairingCredential().getPairingToken());

        Activity front = PairingSteps.relaunch(host);

        assertEquals(PairingWizardActivity.class, front.getClass());
        // Besides opening the wizard, the relaunch must have removed the stored credential.
        assertNull(PairingCredentialsUtil.getCurrentPairingCredential());
    }

    @Test
    public void aLockedAccountOpensTheWizardWithTheLockedMessage() throws Exception {
        // Erin's code exchanges, but her account is locked: logging in says so and stores nothing.
        Activity digits = host.start(new Intent(RuntimeEnvironment.getApplication(), PairingWizardDigitsActivity.class));
        Activity login = PairingSteps.enterDigits(host, digits, "20061640");
        login.findViewById(R.id.loginButton).performClick();
        PairingSteps.settle(host, 500);
        assertEquals(AlertDialogBoxActivity.class, host.front().getClass());
        assertNull(PairingCredentialsUtil.getCurrentPairingCredential());

        // A pairing stored before the account was locked.
        PairingCredential erin = ReflectionHelpers.getField(login, "pairingCredential");
        PairingCredentialsUtil.addPairingCredential(erin);
        Activity front = PairingSteps.relaunch(host);

        assertEquals(AlertDialogBoxActivity.class, front.getClass());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_locked_message), PairingSteps.dialogMessage());
        assertNotNull(host.find(PairingWizardActivity.class));
    }
}
