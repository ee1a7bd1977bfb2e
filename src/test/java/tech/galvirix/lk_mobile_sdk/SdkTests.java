/*
 * Helpers shared by the SDK tests: a polling wait and a permission grant.
 */
package tech.galvirix.lk_mobile_sdk;

import android.Manifest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared waits for the SDK tests: HTTP and file work runs on threads, callbacks on the main looper. */
public class SdkTests {

    /**
     * Polls done until it returns true or 15 seconds of wall time pass. Each turn idles the main
     * looper so posted callbacks run, then sleeps 10 ms so worker threads can make progress. An
     * interrupt fails the test the same way a timeout does.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** DeviceInfo reads the phone state, which needs this permission. */
    public static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }
}
