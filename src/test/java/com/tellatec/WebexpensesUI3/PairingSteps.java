package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Steps shared by the start-up, pairing, session and profile tests: runs the app until its
 * background work is done, pairs the device through the wizard's screens, and calls the stand-in
 * server's own endpoints as the web app would.
 */
final class PairingSteps {

    private static final AtomicInteger running = new AtomicInteger();
    private static final AtomicInteger started = new AtomicInteger();
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();

    private PairingSteps() {
    }

    /** Runs the app's AsyncTasks one after another, as execute() does, counting those in flight. */
    static void trackBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            started.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Lets the app run for the given time of its clock, then on until no background work is left. */
    static Activity settle(AppHost host, long millis) {
        Activity front = host.run(millis);
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            // A task that starts and ends within one run still has its result to deliver.
            int before = started.get();
            boolean busy = running.get() > 0;
            front = host.run(100);
            if (!busy && running.get() == 0 && started.get() == before) break;
        }
        return front;
    }

    /** Types the code into the digit screen and taps Pair; returns the screen in front after. */
    static Activity enterDigits(AppHost host, Activity digits, String code) {
        typeDigits(digits, code);
        digits.findViewById(R.id.pairDigitsButton).performClick();
        return settle(host, 500);
    }

    /** Pairs with an 8-digit code from the digit screen through login; returns the screen in front. */
    static Activity pairWithDigits(AppHost host, String code) {
        Activity digits = host.start(new Intent(RuntimeEnvironment.getApplication(), PairingWizardDigitsActivity.class));
        Activity login = enterDigits(host, digits, code);
        assertEquals(PairingWizardLoginActivity.class, login.getClass());
        login.findViewById(R.id.loginButton).performClick();
        return settle(host, 500);
    }

    /** Types the 8-digit code into the digit screen's boxes. */
    static void typeDigits(Activity digits, String code) {
        int[] boxes = {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) digits.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** From the digit screen, pairs with the code and, once its exchange has answered, taps Log in; returns the login screen. */
    static Activity logIn(AppHost host, String code) {
        Activity digits = host.start(new Intent(RuntimeEnvironment.getApplication(), PairingWizardDigitsActivity.class));
        typeDigits(digits, code);
        digits.findViewById(R.id.pairDigitsButton).performClick();
        Activity login = null;
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            host.run(200);
            login = host.find(PairingWizardLoginActivity.class);
            if (login != null && ReflectionHelpers.getField(login, "pairingCredential") != null) break;
        }
        assertNotNull("no login screen", login);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Finishes every screen and starts the app again from its launcher, as in a new process. */
    static Activity relaunch(AppHost host) {
        for (Activity a = host.front(); a != null; a = host.front()) a.finish();
        MasterData.user = null;
        MasterData.setMasterDataParsed(false);
        SubApp.setStartupForceMasterDataRefresh(true);
        host.launch();
        return settle(host, 3000);
    }

    /** The message of the newest dialog that is showing, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** POSTs JSON to the web service at gb.service.example, as the web app would; returns the status. */
    static int post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://gb.service.example/app/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        c.getInputStream().close();
        return status;
    }

    /** Unpairs the device with this pairing token on the server, as the web app's user can. */
    static void unpairOnServer(String pairingToken) throws Exception {
        post("device-pairing/unpair", "{\"token\":\"" + pairingToken + "\"}");
    }
}
