/*
 * Opens the about screen through settings and checks the version line, the update prompt, the
 * agreement pages and copying the official account id. The first test raises the version in the
 * server's seed data before opening, so the app, at 1.0, sees a newer one. The second test leaves
 * the seed as it is and expects no update badge.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTestBase {

    private AboutActivity openAbout() {
        click(signIn("13800000001", "abc123"), R.id.ll_setting);
        click(follow(SettingActivity.class), R.id.iov_about_us);
        return follow(AboutActivity.class);
    }

    @Test
    public void aboutShowsTheVersionOffersTheUpdateAndOpensTheAgreements() {
        // Set before openAbout, so the badge is already expected visible right after the screen
        // opens.
        LkServer.store().seed.getAsJsonObject("appVersion").addProperty("version", "2");
        AboutActivity a = openAbout();
        assertTrue(texts(a).toString(), texts(a).contains("版本号 (1.0)"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_update).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, R.id.tv_verson);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        // The new dialog is identified by a view id from the SDK's own resources, the update
        // dialog's content layout.
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(tech.galvirix.lk_mobile_sdk.R.id.content_update_liner) != null);
        // Tapping the version hides the update badge.
        assertEquals(View.GONE, a.findViewById(R.id.tv_update).getVisibility());

        String token = LKPrefUtils.getString("USER_TOKEN", "");
        click(a, R.id.tv_user_agreement);
        WebViewActivity w = follow(WebViewActivity.class);
        // Both agreement links carry the stored token as a query parameter.
        assertEquals(ServerUrls.h5UserProtocolUrl + "?token=" + token, w.getIntent().getStringExtra("H5_URL"));
        assertTrue(texts(w).contains("用户协议"));
        click(a, R.id.tv_statement);
        WebViewActivity s = follow(WebViewActivity.class);
        assertEquals(ServerUrls.h5UserDisclaimerUrl + "?token=" + token, s.getIntent().getStringExtra("H5_URL"));
        assertTrue(texts(s).contains("免责声明"));
    }

    @Test
    public void copyingTheOfficialIdFillsTheClipboard() {
        AboutActivity a = openAbout();
        assertEquals(View.GONE, a.findViewById(R.id.tv_update).getVisibility());
        click(a, R.id.rl_official_wx);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_official", cm.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
