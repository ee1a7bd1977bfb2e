/*
 * Passes an exception to the handler that CrashHandler installs. It checks that the handler writes
 * a JSON crash log with device details and the cause, then kills the process and exits. A
 * SecurityManager turns the exit into a thrown exception plus a latch count, so the test JVM
 * survives and can wait for it. The previous handler and security manager are restored in finally.
 */
package tech.galvirix.lk_mobile_sdk.crash;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tech.galvirix.lk_mobile_sdk.SdkTests;
import tech.galvirix.lk_mobile_sdk.config.SdkConfig;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    @Test
    public void writesCrashLogThenEndsTheProcess() throws Exception {
        // External storage is marked as mounted and phone state is granted before init, because
        // the log includes device details.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkTests.grantPhoneState();
        final CountDownLatch exited = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is a no-op while init runs, so any handler CrashHandler keeps from
        // before does nothing.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // killProcess()'s System.exit ends the crash thread instead of the test's JVM
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The SecurityException thrown below ends this thread; a quiet handler keeps that
                // from being reported.
                Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { });
                exited.countDown();
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("boom", new IllegalStateException("inner"));
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // Waits up to 10 seconds for the exit, which happens on the crash thread.
            assertTrue(exited.await(10, TimeUnit.SECONDS));
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        String errorInfo = null;
        // Other runs may leave logs in the same dir, so the test picks the file whose errorInfo
        // mentions boom.
        for (File f : new File(SdkConfig.errorDir).listFiles()) {
            JSONObject info = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getJSONObject("info");
            if (info.getString("errorInfo").contains("boom")) errorInfo = info.getString("errorInfo");
        }
        assertNotNull(errorInfo);
        assertTrue(errorInfo.contains("手机品牌:" + Build.BRAND));
        assertTrue(errorInfo.contains("Android版本:" + Build.VERSION.RELEASE));
        assertTrue(errorInfo.contains("inner"));
    }
}
