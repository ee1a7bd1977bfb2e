/*
 * Exercises the QQ and WeChat share and sign-in wrappers, reading each request back from the
 * static fields Tencent.lastShare and WXAPIFactory.lastReq. The steps run in order in one test. It
 * makes a QQ share whose result is fed back through onActivityResult, then two QQ sign-ins that
 * must each answer their own listener. It then shares through WeChat while the app is not
 * installed, and finally signs in through WeChat after its package is installed. Each check reads
 * the static request right after the call that sets it, since the next call replaces it.
 */
package tech.galvirix.lk_mobile_sdk.d.c;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lk_mobile_sdk.d.c.login.LoginListener;
import tech.galvirix.lk_mobile_sdk.d.c.login.qq.QqLogin;
import tech.galvirix.lk_mobile_sdk.d.c.login.wechat.WeChatLogin;
import tech.galvirix.lk_mobile_sdk.d.c.share.QqShare;
import tech.galvirix.lk_mobile_sdk.d.c.share.ShareCallback;
import tech.galvirix.lk_mobile_sdk.d.c.share.WeChatShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareLoginTest {

    @Test
    public void shareAndSignInThroughStandIns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Callbacks record names here so each step can check which callback fired.
        final List<String> events = new ArrayList<>();

        // QQ: the share request is handed over; the result screen answers cancelled
        QqShare qq = new QqShare(activity, "1101", new ShareCallback() {
            public void onShareCancel() { events.add("share cancel"); }
            public void onShareSuccess(String response) { events.add("share ok"); }
            public void onShareError(String error) { events.add("share error"); }
        });
        qq.shareToQq("抢红包", "一起来", "http://127.0.0.1:8088/invite", "http://127.0.0.1:8088/logo.png");
        assertEquals("抢红包", Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals("http://127.0.0.1:8088/invite", Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        // Fed a result with an empty intent, the wrapper must report cancel.
        qq.onActivityResult(10103, Activity.RESULT_OK, new Intent());
        assertTrue(events.contains("share cancel"));

        // QQ sign-in answers cancelled
        QqLogin.getInstance(activity).login("1101", new LoginListener() {
            public void onLoginCancel() { events.add("login cancel"); }
            public void onLoginSuccess(String value) { events.add("login ok"); }
            public void onUserInfo(String value) { }
            public void onLoginError(String msg) { }
        });
        assertTrue(events.contains("login cancel"));
        // a later sign-in answers its own listener
        QqLogin.getInstance(activity).login("1101", new LoginListener() {
            public void onLoginCancel() { events.add("second login cancel"); }
            public void onLoginSuccess(String value) { }
            public void onUserInfo(String value) { }
            public void onLoginError(String msg) { }
        });
        assertTrue(events.contains("second login cancel"));

        // WeChat not installed: a toast, the request is still handed over
        WeChatShare wx = new WeChatShare(activity, "wx01");
        // Constructing the share wrapper alone shows the not-installed toast, before any share is
        // made.
        assertEquals("你还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Scene 0 gives WXSceneSession here, and scene 1 below gives WXSceneTimeline.
        wx.shareText(0, "你好");
        SendMessageToWX.Req text = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertEquals("你好", ((WXTextObject) text.message.mediaObject).text);
        // The request for a 120 by 240 bitmap must carry both image bytes and thumbnail bytes.
        wx.shareScaledImage(1, Bitmap.createBitmap(120, 240, Bitmap.Config.ARGB_8888), 12, 24);
        SendMessageToWX.Req image = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
        assertTrue(((WXImageObject) image.message.mediaObject).imageData.length > 0);
        assertTrue(image.message.thumbData.length > 0);

        // WeChat installed: sign-in sends its auth request
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing com.tencent.mm in the shadow package manager makes WeChat present for the
        // next wrapper.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // Constructing WeChatLogin alone sends the auth request, checked through its scope.
        new WeChatLogin(activity, "wx01");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
    }
}
