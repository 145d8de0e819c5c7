package com.tellatec.WebexpensesUI3;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * Robolectric with the device parts that its host lacks: the Android Keystore, installed before
 * the app's Application is created.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        AndroidKeyStoreProvider.install();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
