/*
 * Drives the system-notice chat end to end through the IM list. push builds CMD messages from the
 * system sender and delivers them through EMChatService, and code fetches a verification code so a
 * second user can register with the first user's invite code. The first test checks several
 * things. The notices fold into one conversation row, and opening it shows every kind plus one
 * that arrives while it is open. An invite row's add button opens AddUserActivity for the new
 * user, and notices seen before leaving are reported on the next IM visit. The second test checks
 * that a shared card is sent only once.
 */
package cc.vv.lkdouble.ui.activity.im.system;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMChatService;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.Set;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivityTest;
import cc.vv.lkdouble.ui.activity.im.otherpage.AddUserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemChatActivityTest extends AppTestBase {

    /** A notice the backend pushes: CMD "100" from the system account with its fields as attributes. */
    private static void push(String toUid, String... attrs) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        msg.setChatType(EMMessage.ChatType.Chat);
        msg.setFrom("10000double");
        msg.setReceipt(toUid + "double");
        msg.addBody(new EMCmdMessageBody("{\"cmdType\":\"100\"}"));
        msg.setAttribute("conversationType", "2");
        msg.setAttribute("nick", "小秘书");
        msg.setAttribute("readStatus", "0");
        // Attributes come as key/value pairs; the i + 1 bound drops a trailing key with no value,
        // so seven arguments set only three pairs.
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            msg.setAttribute(attrs[i], attrs[i + 1]);
        }
        EMChatService.deliver(msg);
    }

    private static String code(String phone) {
        // Asks the server for a code with no body and returns the data field of its JSON answer,
        // which the register call needs as its code parameter.
        return new com.google.gson.JsonParser().parse(call(ServerUrls.userSendCodeUrl + "/" + phone + "/save", null))
                .getAsJsonObject().get("data").getAsString();
    }

    @Test
    public void noticesShowByTypeAndTheirReadStateIsReported() throws Exception {
        click(IMActivityTest.chatSignIn("13800000001"), R.id.rl_msg);
        IMActivity im = follow(IMActivity.class);
        Store.User a = LkServer.store().byPhone("13800000001");
        // 有人用 A 的邀请码注册：后台推邀请通知(9)
        call(ServerUrls.userRegistUrl, "account=13800000002&password=abc123&code=" + code("13800000002")
                + "&invitedCode=" + a.invitedCode);
        // Each push uses its own messageType; r1 and w1 carry the amounts 5.00 and 3.00 in param
        // fields that their rows must show.
        push(a.uid, "messageId", "t1", "messageType", "1", "txtMessage", "欢迎使用");
        push(a.uid, "messageId", "r1", "messageType", "7", "type", "2", "param1", "5.00", "param2", "完善个人资料", "param3", "奖励已存入余额");
        push(a.uid, "messageId", "w1", "messageType", "8", "param1", "提现申请已提交", "param2", "3.00", "param3", "alipay@x");
        // Lets the delivered messages be handled before the conversation list is read.
        advance(2000);
        ListView lv = im.findViewById(R.id.lv_chatList);
        shadowOf(lv).populateItems();
        // All notices from the one sender fold into a single conversation row.
        assertEquals(1, lv.getAdapter().getCount());
        lv.getOnItemClickListener().onItemClick(lv, lv.getChildAt(0), 0, 0);
        // The row opens SystemChatActivity for a result; its intent is reused to build that
        // screen, since Robolectric only records the start.
        Intent open = shadowOf(im).getNextStartedActivityForResult().intent;
        ActivityController<SystemChatActivity> c = Robolectric.buildActivity(SystemChatActivity.class, open).setup();
        SystemChatActivity sys = c.get();
        advance(100);
        ListView msgs = sys.findViewById(R.id.lv_chatList);
        shadowOf(msgs).populateItems();
        List<String> shown = texts(sys);
        // Four rows: the three pushed notices plus the invite notice the server sent when the
        // second user registered.
        assertEquals(4, msgs.getAdapter().getCount());
        assertTrue(shown.toString(), shown.contains("欢迎使用") && shown.toString().contains("5.00")
                && shown.toString().contains("3.00") && shown.toString().contains("接受了你的邀请"));
        // 新通知在打开时到达
        push(a.uid, "messageId", "t2", "messageType", "1", "txtMessage", "又一条");
        advance(2000);
        // Repopulates on each poll, because the new row appears only after the open screen
        // refreshes its adapter.
        assertTrue(waitFor(() -> {
            shadowOf(msgs).populateItems();
            return texts(sys).contains("又一条");
        }));
        // 邀请的添加按钮
        View add = null;
        // Keeps the last row whose add button is visible; only the invite row is expected to show
        // one.
        for (int i = 0; i < msgs.getAdapter().getCount(); i++) {
            View b = msgs.getAdapter().getView(i, null, msgs).findViewById(R.id.tv_addUser);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                add = b;
            }
        }
        assertNotNull(add);
        add.performClick();
        Intent addUser = shadowOf(sys).getNextStartedActivity();
        assertEquals(AddUserActivity.class.getName(), addUser.getComponent().getClassName());
        // The add screen gets the uid of the user who registered with the invite code, not the
        // signed-in user's uid.
        assertEquals(LkServer.store().byPhone("13800000002").uid, addUser.getStringExtra("USER_ID"));
        // 离开：看过的通知记下，下次打开消息页时报给后台
        c.pause().stop().destroy();
        Thread.sleep(500); // onPause 在后台线程写库
        // Opening the IM page again is what sends the stored read ids to the server; the poll
        // waits for t1 to reach readIds.
        launch(IMActivity.class, null);
        assertTrue(waitFor(() -> {
            Set<String> read = LkServer.store().readIds.get(a.uid);
            return read != null && read.contains("t1");
        }));
        String invite = null;
        // The invite notice's id was chosen by the server, so it is found by its type, and the
        // server must have marked it read.
        for (Map<String, String> n : LkServer.store().notices) {
            if ("9".equals(n.get("messageType"))) {
                invite = n.get("messageId");
                assertEquals("1", n.get("readStatus"));
            }
        }
        assertTrue(LkServer.store().readIds.get(a.uid).contains(invite));
        // The notice r1 must not be among the reported ids, although it was pushed before the
        // screen opened.
        assertTrue(!LkServer.store().readIds.get(a.uid).contains("r1"));
    }

    @Test
    public void aCardSharedIntoTheChatIsSentOnceWhateverRefreshes() {
        IMActivityTest.chatSignIn("13800000003");
        // A card for user 10001 is handed in with JUMP_SOURCE 2; the two refresh broadcasts check
        // that reloading does not send it again.
        IMObj card = new IMObj("10000", "", "小秘书", "0", 5);
        card.cardUserID = "10001";
        card.cardNick = "名片";
        SystemChatActivity sys = launch(SystemChatActivity.class,
                new Intent().putExtra("JUMP_SOURCE", 2).putExtra("IMOBJ", card));
        sys.sendBroadcast(new Intent("BROADCAST_SYSTEM_REFRESH"));
        sys.sendBroadcast(new Intent("BROADCAST_SYSTEM_REFRESH"));
        advance(100);
        // The conversation must hold exactly one message after both refreshes.
        assertEquals(1, com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("10000double").getAllMsgCount());
    }
}
