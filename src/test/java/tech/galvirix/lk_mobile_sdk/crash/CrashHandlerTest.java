package tech.galvirix.lk_mobile_sdk.crash;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import tech.galvirix.lk_mobile_sdk.SdkTests;
import tech.galvirix.lk_mobile_sdk.config.SdkConfig;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    @Test
    public void writesCrashLogAndHandsOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkTests.grantPhoneState();
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("boom", new IllegalStateException("inner"));
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);

            String errorInfo = null;
            for (File f : new File(SdkConfig.errorDir).listFiles()) {
                JSONObject info = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getJSONObject("info");
                if (info.getString("errorInfo").contains("boom")) errorInfo = info.getString("errorInfo");
            }
            assertNotNull(errorInfo);
            assertTrue(errorInfo.contains("手机品牌:" + Build.BRAND));
            assertTrue(errorInfo.contains("Android版本:" + Build.VERSION.RELEASE));
            assertTrue(errorInfo.contains("inner"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
