/*
 * Scans QR codes through QrCodeManager, which wraps the barcode scanner view and receives every
 * lifecycle, permission and saved-state event forwarded from this activity. Only text that starts
 * with the pairing prefix is accepted. An accepted scan pauses scanning, replaces the camera view
 * with a scaled still of the captured frame and fades in a success panel, then keeps the text. The
 * pair button, when there is a connection, strips the prefix and passes the rest as QR JSON to the
 * pairing login screen, then finishes.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.tellatec.WebexpensesUI3.customControls.NavBarControl;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingMethod;
import com.tellatec.WebexpensesUI3.rewrite.service.QrCodeManager;
import com.tellatec.WebexpensesUI3.util.DeviceUtil;
import com.tellatec.WebexpensesUI3.util.UiUtil;

public class QRCodeReaderActivity extends BaseActivity {


    /**
     * Scanner view; it also gets the first chance to handle key presses.
     */
    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Holds the last accepted scan text. It stays null until a scan with the prefix arrives, so
     * the pair button does nothing before then.
     */
    private String resultText;
    private NavBarControl navBarControl;
    private LinearLayout pairingSuccess;
    private Button pairButton;
    private ImageView pairingSuccessImage;
    private TextView pairingSuccessText;
    private FrameLayout frameLayout;
    private ViewfinderView viewfinderView;
    /**
     * Marker that scanned text must start with; it is also removed from that text before the text
     * is passed on.
     */
    private static String PAIRING_VERIFICATION_PREFIX = "webexpenses-pairing-code";
    private QrCodeManager capture;
    private DeviceScreenHeightEnum deviceSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_reader);

        deviceSize = (new DeviceUtil()).getDeviceSize(this);

        // set xml views
        this.pairingSuccess = findViewById(R.id.pairing_success);
        this.pairingSuccessImage = findViewById(R.id.pairing_success_image);
        this.pairingSuccessText = findViewById(R.id.pairing_success_text);

        this.pairButton = findViewById(R.id.pairButton);
        this.pairButton.setOnClickListener(v -> pairButtonClick());

        this.barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        viewfinderView = findViewById(R.id.zxing_viewfinder_view);

        // The manager is set up from the intent and saved state and given the result callback
        // during onCreate, before onResume forwards a resume to it.
        this.capture = new QrCodeManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // The manager is told not to show its own dialog when the camera permission is missing.
        capture.setShowMissingCameraPermissionDialog(false);

        capture.decodeWithCallback(getBarcodeCallback());

        hideBorderMask();
        hideLaser();
    }

    private void hideBorderMask() {
        // A fully transparent mask color stops the scanner from darkening the area outside the
        // viewfinder.
        int transparantColor = Color.argb(0,0,0,0);
        viewfinderView.setMaskColor(transparantColor);
    }

    private void hideLaser() {
        viewfinderView.setLaserVisibility(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes stop there; only unconsumed keys reach the default
        // activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private BarcodeCallback getBarcodeCallback() {
        return result -> {
            // Text without the prefix is ignored and scanning continues. A match pauses the
            // manager so that no further results arrive while the success panel is shown.
            if (result.getText().startsWith(PAIRING_VERIFICATION_PREFIX)) {
                capture.onPause();
                showSuccessImage(result);
                saveDecodedText(result.getText());
            }
        };
    }

    private void showSuccessImage(BarcodeResult result) {
        // The captured bitmap is enlarged by the scale factor, so a 320x240 frame with factor 2
        // becomes 640x480; false turns off filtering.
        int scaleFactor = result.getBitmapScaleFactor();
        Bitmap originalBitmap = result.getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
            originalBitmap.getWidth() * scaleFactor,
            originalBitmap.getHeight() * scaleFactor,
        false);

        frameLayout = findViewById(R.id.content_frame);
        // Full-size layout params with zero margins let the content frame fill the screen once the
        // nav bar is hidden.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        frameLayout.setLayoutParams(params);

        navBarControl = findViewById(R.id.navbar);
        navBarControl.setVisibility(View.GONE);

        barcodeScannerView.setVisibility(View.GONE);

        pairingSuccessImage.setImageBitmap(scaledBitmap);
        pairingSuccessImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pairingSuccessImage.setVisibility(View.VISIBLE);

        // The success text is resized only on SMALL and MEDIUM screen heights; other sizes keep
        // the layout's size.
        if (deviceSize.equals(DeviceScreenHeightEnum.SMALL)) {
            pairingSuccessText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
        }
        if (deviceSize.equals(DeviceScreenHeightEnum.MEDIUM)) {
            pairingSuccessText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
        }

        UiUtil.fadeIn(pairingSuccess, getApplicationContext());
    }

    private void saveDecodedText(String text) {
        resultText = text;
    }

    private void pairButtonClick() {
        if (!checkInternetConnection()) {
            displayAlertForAbsenceOfInternetConnection();
            return;
        }

        // A tap before any accepted scan does nothing.
        if (resultText != null && !resultText.isEmpty()) {
            String qrCodeJson = extractQrCodeJson(resultText);

            Intent intent = new Intent(getApplicationContext(), PairingWizardLoginActivity.class);
            intent.putExtra("PAIRING_METHOD_INTENT_ID", PairingMethod.QR_CODE);
            intent.putExtra("QR_CODE_JSON_INTENT_ID", qrCodeJson);

            startActivity(intent);
            finish();
        }
    }


    private String extractQrCodeJson(String text) {
        // Every occurrence of the prefix is removed, not only the leading one, and then
        // surrounding whitespace is trimmed; for example "webexpenses-pairing-code {...}" becomes
        // "{...}".
        return text.replace(PAIRING_VERIFICATION_PREFIX, "").trim();
    }
}
