/*
 * Collects the device pairing id of each stored credential into a LongList request and hands it to
 * an asynchronous verification task, whose result comes back through the delegate.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingVerification;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingVerificationDelegate;
import com.tellatec.WebexpensesUI3.rewrite.models.LongList;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredentialList;

import java.util.ArrayList;
import java.util.List;

public class PairingVerifyUtil {
    public static void verifyPairings(AsyncPairingVerificationDelegate delegate, PairingCredentialList pairingCredentialList) {
        // A missing list is reported straight to the delegate as an error without starting a task,
        // so the delegate must be non-null even then. An empty list still starts a task, with an
        // empty request.
        if (pairingCredentialList == null) {
            delegate.onVerificationError();
            return;
        }

        List<Long> devicePairings = new ArrayList<>();

        for (PairingCredential credential : pairingCredentialList.getPairingCredentialList()) {
            devicePairings.add(credential.getDevicePairingId());
        }

        LongList request = new LongList();
        request.setList(devicePairings);

        AsyncPairingVerification task = new AsyncPairingVerification(delegate);
        task.execute(request);
    }
}
