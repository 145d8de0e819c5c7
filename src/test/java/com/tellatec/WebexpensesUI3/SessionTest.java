/*
 * Checks how a web-service call behaves after the server refuses the session. Before each test the
 * app is paired and background work is tracked. One test logs out to drop the session cookie and
 * expects the master-data fetch to succeed with a new cookie and no dialog; the other unpairs the
 * token on the server, so logging in again is also refused, and expects the fetch to fail and the
 * session-expired message to be shown.
 */
package com.tellatec.WebexpensesUI3;

import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** A call refused with 401 logs in again with the pairing token and is sent once more. */
@RunWith(AppTestRunner.class)
public class SessionTest {

    private final AppHost host = new AppHost();

    @Before
    public void pair() {
        PairingSteps.trackBackgroundWork();
        PairingSteps.pairWithDigits(host, "10000640");
    }

    @Test
    public void aDroppedSessionIsRenewedAndTheCallRetried() throws Exception {
        // Kept so the test can show that the retry logged in again and got a new cookie.
        String session = new CredentialsSp().getCookie();
        new WSFetchAndUploadHelper().logout();

        assertEquals("Successful masterdata fetch", new WSFetchAndUploadHelper().fetchAndParseMasterData(host.front()));
        assertNotEquals(session, new CredentialsSp().getCookie());
        PairingSteps.settle(host, 100);
        // A dialog here would mean the refusal reached the user even though the retry succeeded.
        assertNull(PairingSteps.dialogMessage());
    }

    @Test
    public void aSecondRefusalShowsTheSessionExpiredMessage() throws Exception {
        // Revoking the pairing token makes the login attempt itself fail, which is the second
        // refusal.
        PairingSteps.unpairOnServer(PairingCredentialsUtil.getCurrentPairingCredential().getPairingToken());

        assertNotEquals("Successful masterdata fetch", new WSFetchAndUploadHelper().fetchAndParseMasterData(host.front()));
        PairingSteps.settle(host, 100);
        assertEquals(Constants.REQUEST_SESSION_ACCESS_DENIED_MESSAGE, PairingSteps.dialogMessage());
    }
}
