package com.tellatec.WebexpensesUI3;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubs.keystore.AndroidKeyStoreProvider;
import stubserver.StubServer;

/**
 * Robolectric with what its host lacks: the device's Android Keystore, installed before the app's
 * Application is created, and the stand-in web service (stubs/server) that the app's hosts reach.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        AndroidKeyStoreProvider.install();
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in web service did not start", e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
