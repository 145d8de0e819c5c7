/*
 * Pairing-wizard page offering two routes: scan a QR code through the ZXing IntentIntegrator,
 * using QRCodeReaderActivity as the camera screen, or open PairingWizardDigitsActivity to type a
 * code. The integrator is built from the host activity, so the scan result goes to that activity's
 * onActivityResult, not to this fragment.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

public class PairingWizardScanFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pairing_wizard_scan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        Button scanQrCodeButton = view.findViewById(R.id.scanQrCodeButton);
        scanQrCodeButton.setOnClickListener(v -> {
            // Offline, no scan starts. The shared no-connection alert appears instead.
            if (BaseActivity.checkInternetConnection()) {
                new IntentIntegrator(activity)
                        .setBarcodeImageEnabled(true)
                        .setBeepEnabled(false)
                        .setTorchEnabled(false)
                        .setOrientationLocked(true)
                        .setCaptureActivity(QRCodeReaderActivity.class)
                        .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                        .initiateScan();
            } else {
                BaseActivity.displayAlertForAbsenceOfInternetConnection();
            }
        });
        TextView textView = view.findViewById(R.id.usePairingCode);
        textView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PairingWizardDigitsActivity.class);
            startActivity(intent);
        });
    }

}
