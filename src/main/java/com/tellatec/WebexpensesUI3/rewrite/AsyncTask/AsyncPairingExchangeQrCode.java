/*
 * Exchanges a scanned QR token and a device description for a token on a background thread. The
 * screen is kept on from onPreExecute until onPostExecute. PairingAuthenticationUtil then judges
 * the response: a valid one goes to onTokenExchangeSuccess, and anything else to
 * onTokenExchangeError tagged QR_CODE.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.models.PairingMethod;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncPairingExchangeQrCode extends AsyncTask<String, Void, PairingExchangeTokenResponseWsm> {
    private final AsyncPairingExchangeTokenDelegate delegate;

    public AsyncPairingExchangeQrCode(AsyncPairingExchangeTokenDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected PairingExchangeTokenResponseWsm doInBackground(String... params) {
        // Expects exactly two strings, the QR token first and the device description second; this
        // is thrown outside the try block.
        if (params == null || params.length != 2)
            throw new IllegalArgumentException("The AsyncPairingExchangeQrCode class expects token and device description params.");

        try {
            String qrToken = params[0];
            String deviceDescription = params[1];

            return new WSFetchAndUploadHelper().pairingExchangeQrCodeForToken(qrToken, deviceDescription);
        } catch (Exception e) {
            // After an exception the method falls through to return null, and the validator in
            // onPostExecute then routes to the error callback.
            ErrorLogger.log(e, "Pairing exchange QR code for token exception");
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPostExecute(PairingExchangeTokenResponseWsm pairingExchangeResponse) {
        delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Receives null on failure, so the validator decides between the two delegate callbacks.
        if (PairingAuthenticationUtil.validTokenExchangeResponse(pairingExchangeResponse))
            delegate.onTokenExchangeSuccess(pairingExchangeResponse);
        else
            delegate.onTokenExchangeError(PairingMethod.QR_CODE);
    }
}
