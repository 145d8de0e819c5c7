/*
 * Drives the app's pairing flows under Robolectric: the eight-digit code, a code that fails the
 * check, and QR codes read on the wizard's scan page. Each test has its own AppHost, and
 * PairingSteps.settle lets the app run and returns the activity then in front. The QR tests reach
 * the scanner through openScanner. They then use scan to feed a code straight to the scanner's
 * barcode callback, with no camera involved. A pairing is judged by the stored pairing credential
 * and the MasterData user; a refusal is judged by no credential being stored.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(AppTestRunner.class)
public class PairingTest {

    /**
     * JUnit makes a new instance for each test method, so no host state carries from one test to
     * the next.
     */
    private final AppHost host = new AppHost();

    @Before
    public void track() {
        // Runs before each test, ahead of any step that pairs, so the background work those steps
        // start is tracked from the first step.
        PairingSteps.trackBackgroundWork();
    }

    @Test
    public void theEightDigitCodePairsTheDeviceAndOpensHome() {
        // Home opens with the tutorial of a first start on top.
        assertEquals(TutorialBaseActivity.class, PairingSteps.pairWithDigits(host, "10000640").getClass());
        // The tutorial is in front, but Home must already be among the host's activities, a
        // credential must be stored, and the user's master data must be loaded.
        assertNotNull(host.find(HomeActivity.class));
        assertNotNull(PairingCredentialsUtil.getCurrentPairingCredential());
        assertEquals("Alice Walker", MasterData.getUser().getName());
    }

    @Test
    public void aCodeThatFailsTheCheckShowsTheInvalidCodeMessage() {
        Activity digits = host.start(new Intent(RuntimeEnvironment.getApplication(), PairingWizardDigitsActivity.class));

        // assertSame: a rejected code leaves this same digits activity in front and opens no login
        // page.
        assertSame(digits, PairingSteps.enterDigits(host, digits, "99999999"));
        assertEquals(android.view.View.VISIBLE, digits.findViewById(R.id.invalidCodeMessage).getVisibility());
    }

    @Test
    public void aScannedQrCodePairsTheDeviceAndOpensHome() {
        // The QR text is the prefix followed directly by a JSON object with a url and a token; a
        // valid one leads to the login page, not straight to Home.
        Activity login = scan(openScanner(), QR_PREFIX + "{\"url\":\"https://gb.webexpenses.com/app/\",\"token\":\"qr-bob\"}");
        assertEquals(PairingWizardLoginActivity.class, login.getClass());
        login.findViewById(R.id.loginButton).performClick();

        PairingSteps.settle(host, 500);
        assertNotNull(host.find(HomeActivity.class));
        assertEquals("Bob Chen", MasterData.getUser().getName());
        assertEquals("https://gb.webexpenses.com/app/", PairingCredentialsUtil.getCurrentPairingCredential().getUrl());
    }

    @Test
    public void aQrCodeThatIsNoPairingCodeOrFailsTheHostCheckIsRefused() {
        Activity scanner = openScanner();
        // A QR text without the pairing prefix keeps the scanner in front with its success view
        // hidden.
        assertSame(scanner, scan(scanner, "https://shop.example/item/42"));
        assertEquals(View.GONE, scanner.findViewById(R.id.pairing_success).getVisibility());

        // This text has the prefix and well-formed JSON, but its url's host fails the check: the
        // login page still opens, the exchange fails with the app's message, and no credential is
        // kept.
        Activity login = scan(scanner, QR_PREFIX + "{\"url\":\"https://gb.service.example.com/app/\",\"token\":\"qr-bob\"}");
        assertEquals(PairingWizardLoginActivity.class, login.getClass());
        assertEquals(login.getString(R.string.pairing_exchange_qr_code_failed), PairingSteps.dialogMessage());
        assertNull(PairingCredentialsUtil.getCurrentPairingCredential());
    }

    private static final String QR_PREFIX = "webexpenses-pairing-code";

    /** From the launcher: the wizard's scan page, then its scan button. */
    private Activity openScanner() {
        host.launch();
        // The longer wait covers the app's launch up to the wizard; the pager's page 1 is the scan
        // page, and false jumps there without a smooth scroll, so a short settle follows.
        Activity wizard = PairingSteps.settle(host, 3000);
        ((ViewPager2) wizard.findViewById(R.id.pager)).setCurrentItem(1, false);
        PairingSteps.settle(host, 100);
        wizard.findViewById(R.id.scanQrCodeButton).performClick();
        Activity scanner = PairingSteps.settle(host, 500);
        assertEquals(QRCodeReaderActivity.class, scanner.getClass());
        return scanner;
    }

    /** The camera's part: the scanner's callback gets what a scan of the code gives; then Pair. */
    private Activity scan(Activity scanner, String text) {
        DecoratedBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        // The callback is a private field of the inner barcode view, read by reflection so the
        // test can call it as a real decode would.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        // The BarcodeResult is built without a source image, so getBitmap is overridden to return
        // this blank 48 by 64 frame to any code that asks for the scan's picture.
        Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null) {
            @Override
            public Bitmap getBitmap() {
                return frame;
            }
        });
        // The scan only registers the code; Pair moves on, and the result is whatever activity is
        // in front half a second later.
        scanner.findViewById(R.id.pairButton).performClick();
        return PairingSteps.settle(host, 500);
    }
}
