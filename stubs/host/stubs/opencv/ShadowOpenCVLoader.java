/*
 * Stand-in for the device's part of OpenCV: the Android build's native library can't load on the
 * JVM, so the loader loads OpenCV's Linux build of the same version (org.openpnp:opencv) instead.
 * Registered for every test in src/test/resources/robolectric.properties.
 */
package stubs.opencv;

import nu.pattern.OpenCV;

import org.opencv.android.OpenCVLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OpenCVLoader.class)
public class ShadowOpenCVLoader {

    private static boolean loaded;

    @Implementation
    protected static synchronized boolean initDebug() {
        if (!loaded) {
            OpenCV.loadLocally();
            loaded = true;
        }
        return true;
    }
}
