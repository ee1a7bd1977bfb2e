/*
 * Checks the invite screen against the in-process server. A user signs in with the guide already
 * finished and opens the side drawer, so the account and its invite code reach the preferences;
 * friends then register with that code through direct server calls. The invite page's code, income
 * and reward lines are compared with the store's ledger. Each share route is then tapped through
 * the share dialog, and the captured QQ and WeChat requests are inspected. A second test plants an
 * invite code the server does not know and checks the fallback toast and the rules link.
 */
package cc.vv.lkdouble.ui.activity.sideslip.invite;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InviteActivityTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in with the guide done and opens the drawer, which loads the account (and its invite code). */
    private static RedPacketActivity mainWithDrawer(String phone) {
        // Each of these preference keys is set true before sign-in, so the flow starts with all
        // the listed guide steps marked done.
        for (String step : new String[]{"SEARCH_PACKET", "ROB_PACKET", "OPEN_PACKET", "SELF_INFORMATION", "SELF_IMAGE_HEAD"}) {
            LKPrefUtils.putBoolean(step, true);
        }
        RedPacketActivity main = signIn(phone, "abc123");
        click(main, R.id.ll_menu);
        // advance, computeScroll on the content root's first child and idleMainLooper together
        // push the drawer open; the wait that follows is what proves the account load happened.
        advance(1000);
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).computeScroll();
        ShadowLooper.idleMainLooper();
        assertTrue(waitFor(() -> !LKPrefUtils.getString("USER_INVITE_CODE", "").isEmpty()));
        return main;
    }

    /** A friend registers with the user's code and grabs a system packet. */
    private static Store.User friendJoins(String code, String phone) {
        // The send-code call answers with JSON whose data field is the code itself, which the
        // registration call then passes back along with the invitedCode.
        String sms = new com.google.gson.JsonParser().parse(call(ServerUrls.userSendCodeUrl + "/" + phone + "/save", null))
                .getAsJsonObject().get("data").getAsString();
        call(ServerUrls.userRegistUrl, "account=" + phone + "&password=abc123&code=" + sms + "&invitedCode=" + code);
        Store.User f = LkServer.store().byPhone(phone);
        // Registers a token for the new user directly in the store's token map, so the grab
        // request that sends it is taken as coming from the friend.
        LkServer.store().tokens.put("friend-token", f.uid);
        call(ServerUrls.redpaketGrabUrl + "5001/" + f.uid + "?token=friend-token", null);
        return f;
    }

    private static InviteActivity open(RedPacketActivity main) {
        click(main, R.id.ll_invite);
        InviteActivity invite = follow(InviteActivity.class);
        // The reward line begins with 您将获得 once the page's data has arrived; the result of this
        // wait is not asserted here.
        waitFor(() -> text(invite, R.id.tv_reward_out).startsWith("您将获得"));
        return invite;
    }

    /** Taps "invite" (again, as the toast asks, until the share content has come) and returns the share dialog. */
    private static Dialog shareDialog(InviteActivity invite) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The click sits inside the polled condition, so it is repeated on every pass until a new
        // dialog appears.
        assertTrue(waitFor(() -> {
            invite.findViewById(R.id.tv_invite_friend).performClick();
            return ShadowDialog.getLatestDialog() != before;
        }));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void inviteShowsTheCodeAndFiguresAndSharesThroughQqWeChatAndAQrCode() {
        RedPacketActivity main = mainWithDrawer("13800000006");
        Store.User me = LkServer.store().byPhone("13800000006");
        Store.User friend = friendJoins(me.invitedCode, "13900000009");
        friendJoins(me.invitedCode, "13900000008");
        InviteActivity invite = open(main);
        assertEquals(me.invitedCode, text(invite, R.id.tv_invite_code));
        // all that the invites earned (two rewards of 1.00 and the rebates), cut to whole yuan; the reward is one invite's
        long earned = 0;
        // Sums this user's ledger entries whose subjects is "3", in hundredths; the integer
        // division below drops the cents, e.g. 236 gives "2元".
        for (Store.Entry e : LkServer.store().ledger) {
            earned += me.uid.equals(e.userId) && "3".equals(e.subjects) ? e.money : 0;
        }
        assertTrue(earned > 200);
        assertEquals("已成功邀请2人，已获得" + earned / 100 + "元", text(invite, R.id.tv_invite_income));
        assertEquals("您将获得1元奖励", text(invite, R.id.tv_reward_out));
        String link = ServerUrls.h5BaseUrl + "double/share.html?inviteCode=" + me.invitedCode;

        // Clears the captured share first, so the assertion can only see what this tap produced.
        Tencent.lastShare = null;
        shareDialog(invite).findViewById(R.id.milv_qq).performClick();
        assertEquals(link, Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TARGET_URL));

        WXAPIFactory.lastReq = null;
        shareDialog(invite).findViewById(R.id.milv_wechat).performClick();
        // Unlike the QQ share, the WeChat request is polled for rather than read straight after
        // the tap.
        assertTrue(waitFor(() -> WXAPIFactory.lastReq != null));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // WXSceneSession targets a chat conversation rather than the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        Dialog face = shareDialog(invite);
        face.findViewById(R.id.milv_face_to_face).performClick();
        // The face-to-face option shows the scan panel inside the same dialog, with a QR bitmap
        // already drawn.
        assertEquals(View.VISIBLE, face.findViewById(R.id.ll_show_scan).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) face.findViewById(R.id.iv_two_code)).getDrawable()).getBitmap());

        click(invite, R.id.tv_invite_income);
        InviteListActivity list = follow(InviteListActivity.class);
        ListView lv = list.findViewById(R.id.lv_invite);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
        // Row 0 is expected to be the first friend who joined, whose uid is passed on as USER_ID.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        UserDetailsActivity details = follow(UserDetailsActivity.class);
        assertEquals(friend.uid, details.getIntent().getStringExtra("USER_ID"));
    }

    @Test
    public void inviteWithoutShareContentSaysSoAndOpensTheRules() {
        RedPacketActivity main = signIn("13800000007", "abc123");
        // a cached invite code the server does not know gives no share content
        LKPrefUtils.putString("USER_INVITE_CODE", "STALE1");
        click(main, R.id.ll_invite);
        InviteActivity invite = follow(InviteActivity.class);
        // Unlike the wait in open(), this one is asserted.
        assertTrue(waitFor(() -> text(invite, R.id.tv_reward_out).startsWith("您将获得")));
        click(invite, R.id.tv_invite_friend);
        assertEquals("暂无分享内容,稍后再试!", toast());
        click(invite, R.id.tv_reward_rules);
        assertEquals(ServerUrls.h5RewardRuleUrl, follow(WebViewActivity.class).getIntent().getStringExtra("H5_URL"));
    }
}
