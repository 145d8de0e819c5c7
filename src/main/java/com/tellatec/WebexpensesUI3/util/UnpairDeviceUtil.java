/*
 * Starts an AsyncUnpairDevice task with the given credential. Results go to the delegate, and the
 * call returns without waiting.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncUnpairDevice;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncUnpairDeviceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;

public class UnpairDeviceUtil {

    public static void unpairDevice(AsyncUnpairDeviceDelegate delegate, PairingCredential pairingCredential) {
        new AsyncUnpairDevice(delegate).execute(pairingCredential);
    }

}
