package com.tellatec.WebexpensesUI3;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class StartupRoutingTest {

    @Test
    public void withoutPairingTheLauncherEndsOnTheWizardsWelcomePage() {
        AppHost host = new AppHost();
        assertTrue(host.launch() instanceof SplashActivity);

        Activity front = host.run(3000);

        assertEquals(PairingWizardActivity.class, front.getClass());
        Fragment page = ((FragmentActivity) front).getSupportFragmentManager().getFragments().get(0);
        assertEquals(PairingWizardWelcomeFragment.class, page.getClass());
    }
}
