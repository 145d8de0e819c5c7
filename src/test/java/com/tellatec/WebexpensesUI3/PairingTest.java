package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(AppTestRunner.class)
public class PairingTest {

    @Test
    public void theEightDigitCodePairsTheDeviceAndOpensHome() {
        AppHost host = new AppHost();
        Activity digits = host.start(new Intent(RuntimeEnvironment.getApplication(), PairingWizardDigitsActivity.class));
        String code = "10000640";
        int[] boxes = {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) digits.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        digits.findViewById(R.id.pairDigitsButton).performClick();

        Activity login = host.run(3000);
        assertEquals(PairingWizardLoginActivity.class, login.getClass());
        login.findViewById(R.id.loginButton).performClick();

        // Home opens with the tutorial of a first start on top.
        assertEquals(TutorialBaseActivity.class, host.run(5000).getClass());
        assertNotNull(host.find(HomeActivity.class));
        assertNotNull(PairingCredentialsUtil.getCurrentPairingCredential());
        assertEquals("Alice Walker", MasterData.getUser().getName());
    }
}
