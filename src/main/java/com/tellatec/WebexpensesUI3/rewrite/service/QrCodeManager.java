/*
 * Extends the ZXing embedded CaptureManager so a caller can run continuous decoding on the same
 * DecoratedBarcodeView the manager controls.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class QrCodeManager extends CaptureManager {

    private DecoratedBarcodeView barcodeView;

    public QrCodeManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.barcodeView = barcodeView;
    }

    /**
     * The callback receives every decoded result rather than only the first.
     */
    public void decodeWithCallback(BarcodeCallback callback) {
        barcodeView.decodeContinuous(callback);
    }

}
