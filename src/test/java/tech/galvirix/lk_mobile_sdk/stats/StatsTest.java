/*
 * Drives StatsFacade through an app launch, one page visit and one custom event, and waits until
 * three records are in the local log file. It then switches uploading on and calls uploadLogs. It
 * checks that the file is removed and that the server received a three-element JSON array tagged
 * with the app key.
 */
package tech.galvirix.lk_mobile_sdk.stats;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import cc.vv.lkdouble.server.LkServer;
import tech.galvirix.lk_mobile_sdk.SdkTests;
import tech.galvirix.lk_mobile_sdk.config.SdkConfig;

import static org.junit.Assert.assertEquals;
import static tech.galvirix.lk_mobile_sdk.SdkTests.await;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsTest {

    /**
     * Returns the file as UTF-8 text, or an empty string when it is missing or unreadable, so the
     * polling conditions never throw.
     */
    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void recordsAndUploadsWhenEnabled() throws Exception {
        LkServer.start();
        LkServer.reset();
        SdkTests.grantPhoneState();
        ReflectionHelpers.setStaticField(StatsManager.class, "instance", null);
        final File log = new File(SdkConfig.rootDir, SdkConfig.pageStaticInfoFile);
        // Removing any leftover log means the count below covers only this test's records.
        log.delete();

        StatsFacade.init(RuntimeEnvironment.getApplication(), "demoKey");
        StatsFacade.recordAppLaunch();
        StatsFacade.startPage("HomePage");
        StatsFacade.endPage("HomePage");
        StatsFacade.recordCustomEvent("share");
        // Splitting on the {"action" marker gives one piece before the first record plus one per
        // record, so four pieces means three records, the same count the upload later carries for
        // these four calls.
        await(() -> read(log).split("\\{\"action\"").length == 4);

        // The flag is switched on only after the records are written, so they are recorded while
        // it is off.
        SdkConfig.uploadEnabled = true;
        StatsFacade.uploadLogs();
        // removed once the server has taken it
        await(() -> !log.exists());
        String sent = null;
        // The loop keeps overwriting sent, so the last logged behaviorInfo request wins; its
        // jsonData field is the uploaded array.
        for (Map<String, String> entry : LkServer.store().logs) {
            if ("api/log/client/V0_0_1/behaviorInfo".equals(entry.get("path"))) sent = entry.get("jsonData");
        }
        JSONArray records = new JSONArray(sent);
        assertEquals(3, records.length());
        assertEquals("demoKey", records.getJSONObject(0).getString("appKey"));
    }
}
