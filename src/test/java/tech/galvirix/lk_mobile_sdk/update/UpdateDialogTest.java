/*
 * Has LkServer offer version 2 with a 50000-byte package, then opens UpdateDialog. The test checks
 * that the offered version code beats the installed one and that the dialog is showing. It then
 * clicks submit and checks that the download ends in an install intent for a file of the package's
 * exact size.
 */
package tech.galvirix.lk_mobile_sdk.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cc.vv.lkdouble.server.LkServer;
import tech.galvirix.lk_mobile_sdk.R;
import tech.galvirix.lk_mobile_sdk.config.ApiUrls;
import tech.galvirix.lk_mobile_sdk.core.util.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.galvirix.lk_mobile_sdk.SdkTests.await;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDialogTest {

    @Test
    public void offersNewerVersionAndDownloadsIt() {
        LkServer.start();
        LkServer.reset();
        // the server offers a version above the installed one, with its package
        LkServer.store().seed.getAsJsonObject("appVersion").addProperty("version", "2");
        // The package is 50000 zero bytes, so the downloaded file's length identifies it.
        LkServer.store().files.put("double.apk", new byte[50000]);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] offered = new int[1];

        // The lambda receives the offered version code; offered stays 0 until then, which the wait
        // treats as not yet arrived.
        new UpdateDialog(activity, ApiUrls.baseUrl + "api/system/app/V0_0_1/getNewVersion", activity.getPackageName(),
                versionCode -> offered[0] = versionCode);
        await(() -> offered[0] != 0);
        assertTrue(offered[0] > AppInfo.getVersionCode(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The install activity is started only after the download completes, so the test polls the
        // shadow activity for it.
        dialog.findViewById(R.id.update_submit).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data URI is a path to the downloaded file, whose size must equal the seeded
        // package.
        assertEquals(50000, new File(install.getData().getPath()).length());
    }
}
