/*
 * Chat list tests of IMActivity using the in-process EMChatService and LkServer. Users sign in
 * through the real login screen, and each test waits for the chat client to log in as uid+double.
 * Messages go through SingleChatActivity's own send path. rows renders the ListView and returns
 * one nickname:badge string per row. The tests cover the link-fail banner, the dialog after a
 * disconnect, sorting, pinning and deleting conversations, and uploading read notice ids,
 * including when the token has expired.
 */
package cc.vv.lkdouble.ui.activity.im;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMChatService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.dao.ReadStateDao;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;
import cc.vv.lkdouble.ui.activity.im.system.SystemChatActivity;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IMActivityTest extends AppTestBase {

    /** Signs in through the app and waits for its chat login; returns the main screen. */
    public static RedPacketActivity chatSignIn(String phone) {
        RedPacketActivity main;
        // Registers on the first use of a phone and otherwise logs in. Either way it waits up to
        // ten seconds for the chat login and fails the test if it does not happen.
        if (LkServer.store().byPhone(phone) == null) {
            main = signIn(phone, "abc123");
        } else {
            LoginActivity login = launch(LoginActivity.class, null);
            type(login, R.id.et_login_account, phone);
            type(login, R.id.et_login_password, "abc123");
            click(login, R.id.tv_login);
            main = follow(RedPacketActivity.class);
        }
        String uid = LKPrefUtils.getString("USER_ID", "");
        assertTrue("chat login of " + uid, waitFor(() -> (uid + "double").equals(EMClient.getInstance().getCurrentUser())));
        return main;
    }

    /** Logs out the way the app does (chat logout, back to login). */
    public static void signOut() {
        ImAccountHelper.getInstance().logout(true);
        follow(LoginActivity.class);
    }

    /** The chat screen as the user details' "发消息" opens it. */
    public static SingleChatActivity openChat(String peerUid) {
        // USER_ID selects the peer. The nickname is a fixed value because these tests only
        // identify the peer by id.
        Intent i = new Intent();
        i.putExtra("USER_ID", peerUid);
        i.putExtra("USER_NICK", "peer");
        i.putExtra("JUMP_SOURCE", 3);
        return launch(SingleChatActivity.class, i);
    }

    /** Opens the chat with the peer and sends a text there. */
    public static SingleChatActivity sendText(String peerUid, String text) {
        SingleChatActivity chat = openChat(peerUid);
        // Typing and tapping send uses the app's own send path, so the message reaches
        // EMChatService from the signed-in user.
        type(chat, R.id.et_chatContent, text);
        click(chat, R.id.tv_send);
        return chat;
    }

    private static IMActivity openIm(RedPacketActivity main) {
        click(main, R.id.rl_msg);
        return follow(IMActivity.class);
    }

    private static List<String> rows(IMActivity im) {
        // 100 ms lets posted list refreshes run. populateItems then turns the adapter's rows into
        // real children that can be read by index.
        advance(100);
        ListView lv = im.findViewById(R.id.lv_chatList);
        shadowOf(lv).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TextView badge = row.findViewById(R.id.tv_unreadNumber);
            // Badge text is added only when the badge is VISIBLE, so a row with no unread count
            // ends in a bare colon, and one with two unread ends in :2.
            out.add(((TextView) row.findViewById(R.id.tv_userNick)).getText() + ":"
                    + (badge.getVisibility() == View.VISIBLE ? badge.getText() : ""));
        }
        return out;
    }

    private static void longPress(IMActivity im, int pos, int option) {
        ListView lv = im.findViewById(R.id.lv_chatList);
        shadowOf(lv).populateItems();
        // Calls the long-click listener directly with the position used as the id, then clicks the
        // chosen option in the dialog it opened.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        advance(100);
    }

    @Test
    public void chatLoginFollowsAppLoginAndTheBannerFollowsTheLink() {
        IMActivity im = openIm(chatSignIn("13800000001"));
        String uid = LKPrefUtils.getString("USER_ID", "");
        View banner = im.findViewById(R.id.ll_linkFail);
        assertFalse(banner.isShown());
        // Disconnecting with code 2 must show the banner. Tapping the banner must hide it again
        // while leaving the same chat user logged in.
        EMChatService.disconnect(2);
        assertTrue(waitFor(banner::isShown));
        click(im, R.id.ll_linkFail);
        assertTrue(waitFor(() -> !banner.isShown()));
        assertEquals(uid + "double", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void loginElsewhereGivesTheDialog() {
        IMActivity im = openIm(chatSignIn("13800000001"));
        String uid = LKPrefUtils.getString("USER_ID", "");
        // After a disconnect with code 206, the test waits for a showing dialog, and its cancel
        // button must log the chat back in.
        EMChatService.disconnect(206);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.tv_cancel)).getText().toString(), d.isShowing());
        // 重新登录
        d.findViewById(R.id.tv_cancel).performClick();
        assertTrue(waitFor(() -> (uid + "double").equals(EMClient.getInstance().getCurrentUser())));
        // A second disconnect must show a new dialog, detected by identity. Its confirm button
        // must return to LoginActivity and clear the chat user.
        EMChatService.disconnect(206);
        waitFor(() -> ShadowDialog.getLatestDialog() != d);
        // 退出
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        follow(LoginActivity.class);
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void conversationListSortsPinsAndDeletes() {
        // Three users. b sends one message to the first user, then after one simulated second c
        // sends two. The first user's list should therefore show c's row first with 2 unread and
        // b's second with 1.
        chatSignIn("13800000001");
        String a = LKPrefUtils.getString("USER_ID", "");
        signOut();
        chatSignIn("13800000002");
        sendText(a, "hello from b");
        signOut();
        advance(1000);
        chatSignIn("13800000003");
        sendText(a, "hello from c");
        sendText(a, "again");
        signOut();
        IMActivity im = openIm(chatSignIn("13800000001"));
        List<String> rows = rows(im);
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.toString(), rows.get(0).endsWith(":2") && rows.get(1).endsWith(":1"));
        String b = rows.get(1);
        // 置顶 b
        longPress(im, 1, R.id.tv_isup);
        // Pinning moves b to the top, and b stays there after IMActivity is relaunched, so the pin
        // outlives the screen instance.
        assertEquals(b, rows(im).get(0));
        im = launch(IMActivity.class, null);
        assertEquals(b, rows(im).get(0));
        // 取消置顶
        ListView lv = im.findViewById(R.id.lv_chatList);
        // On a pinned row the option reads 取消置顶, and clicking it puts b back below c.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        assertEquals("取消置顶", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_isup)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_isup).performClick();
        assertEquals(b, rows(im).get(1));
        // 删除 c 的会话
        longPress(im, 0, R.id.tv_delete);
        // Deleting c's row also removes the conversation from the chat client, leaving one.
        assertEquals(1, rows(im).size());
        assertEquals(1, EMClient.getInstance().chatManager().getAllConversations().size());
    }

    @Test
    public void readStateUploadWithAnExpiredTokenKeepsTheIdsAndLogsOut() {
        chatSignIn("13800000001");
        // With an unread id stored and every token cleared, IMActivity's upload is refused. The
        // app must return to login with the token error toast and log out of chat. It must also
        // keep n1 locally, and nothing may reach readIds.
        ReadStateDao.getInstance().addAdId(RuntimeEnvironment.getApplication(), "n1");
        LkServer.store().tokens.clear();
        IMActivity im = launch(IMActivity.class, null);
        follow(LoginActivity.class);
        assertEquals(im.getString(R.string.string_token_error), toast());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(ReadStateDao.getInstance().getUnreadAdIds(im).contains("n1"));
        assertTrue(LkServer.store().readIds.isEmpty());
    }

    @Test
    public void readNoticesAreUploadedWhenTheSystemChatClosesAfterAnOpenWithNothingToSend() throws Exception {
        IMActivity im = openIm(chatSignIn("13800000001"));
        String uid = LKPrefUtils.getString("USER_ID", "");
        // Builds a command message carrying the attributes the list and the system chat read.
        // messageId t1 is the id expected to reach LkServer at the end.
        EMMessage notice = EMMessage.createSendMessage(EMMessage.Type.CMD);
        notice.setFrom("10000double");
        notice.setReceipt(uid + "double");
        notice.addBody(new EMCmdMessageBody("{\"cmdType\":\"100\"}"));
        for (String[] a : new String[][]{{"conversationType", "2"}, {"nick", "小秘书"}, {"readStatus", "0"},
                {"messageId", "t1"}, {"messageType", "1"}, {"txtMessage", "欢迎使用"}}) {
            notice.setAttribute(a[0], a[1]);
        }
        EMChatService.deliver(notice);
        // Two simulated seconds let the delivery and the list refresh run.
        advance(2000);
        ListView lv = im.findViewById(R.id.lv_chatList);
        shadowOf(lv).populateItems();
        lv.getOnItemClickListener().onItemClick(lv, lv.getChildAt(0), 0, 0);
        // The list opens the system chat for a result, so the test takes the intent from the
        // for-result queue and builds that screen by hand.
        Intent open = shadowOf(im).getNextStartedActivityForResult().intent;
        ActivityController<SystemChatActivity> sys = Robolectric.buildActivity(SystemChatActivity.class, open).setup();
        advance(100);
        shadowOf((ListView) sys.get().findViewById(R.id.lv_chatList)).populateItems();
        // Takes the screen through pause, stop and destroy, then waits for its background write.
        // After that, delivering the result to IMActivity should start the upload checked below.
        sys.pause().stop().destroy();
        Thread.sleep(500); // onPause 在后台线程写库
        // 10030: what the notice screen's back sets as its result
        shadowOf(im).receiveResult(open, 10030, null);
        // readIds maps each uid to a set of ids. The empty default keeps the check false until the
        // upload arrives.
        assertTrue(waitFor(() -> LkServer.store().readIds.getOrDefault(uid, java.util.Set.of()).contains("t1")));
    }
}
