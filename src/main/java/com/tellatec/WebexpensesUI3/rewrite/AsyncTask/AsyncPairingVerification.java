/*
 * Runs a pairing verification web call off the UI thread for one LongList of device pairing ids
 * and reports back through an AsyncPairingVerificationDelegate. The delegate's window is kept on
 * from onPreExecute until onPostExecute. A null result from the helper or a caught exception both
 * end in onVerificationError, and any non-null list goes to onVerificationSuccess.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.models.LongList;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncPairingVerification extends AsyncTask<LongList, Void, LongList> {

    private final AsyncPairingVerificationDelegate delegate;

    public AsyncPairingVerification(AsyncPairingVerificationDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected LongList doInBackground(LongList... longLists) {
        // Exactly one list must be passed to execute. Any other count throws outside the try, so
        // it is neither logged nor turned into an error callback.
        if (longLists.length == 1) {
            try {
                LongList input = longLists[0];
                return (new WSFetchAndUploadHelper()).pairingVerification(input);
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Pairing verification exception");
                return null;
            }
        } else throw new IllegalArgumentException("The AsyncPairingVerification class expects a list of device pairing ids.");
    }

    @Override
    protected void onPreExecute() {
        delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPostExecute(LongList value) {
        delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (value != null) {
            delegate.onVerificationSuccess(value);
        } else {
            delegate.onVerificationError();
        }
    }
}
