package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(AppTestRunner.class)
public class PairingTest {

    private final AppHost host = new AppHost();

    @Before
    public void track() {
        PairingSteps.trackBackgroundWork();
    }

    @Test
    public void theEightDigitCodePairsTheDeviceAndOpensHome() {
        // Home opens with the tutorial of a first start on top.
        assertEquals(TutorialBaseActivity.class, PairingSteps.pairWithDigits(host, "10000640").getClass());
        assertNotNull(host.find(HomeActivity.class));
        assertNotNull(PairingCredentialsUtil.getCurrentPairingCredential());
        assertEquals("Alice Walker", MasterData.getUser().getName());
    }

    @Test
    public void aCodeThatFailsTheCheckShowsTheInvalidCodeMessage() {
        Activity digits = host.start(new Intent(RuntimeEnvironment.getApplication(), PairingWizardDigitsActivity.class));

        assertSame(digits, PairingSteps.enterDigits(host, digits, "99999999"));
        assertEquals(android.view.View.VISIBLE, digits.findViewById(R.id.invalidCodeMessage).getVisibility());
    }
}
