package com.tellatec.WebexpensesUI3;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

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

    /**
     * Each test starts from the stand-in server's seed data, as each starts from a new app.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        StubServer.reseed();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
