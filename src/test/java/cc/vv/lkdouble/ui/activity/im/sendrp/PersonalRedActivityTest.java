/*
 * Robolectric tests for sending a one-to-one red packet from a single chat, opening it as the
 * receiver, and showing the sender who took it. chatWithB sets up two users with A funded and on
 * the chat with B, and open, pin and back drive the send screen, its pay-password popup and the
 * result handoff to the chat. The tests cover the first-time password setup, a mismatch, a wrong
 * password, the amount and message limits, and a packet that expires after 24 hours. Balances in
 * LkServer.store() are in cents.
 */
package cc.vv.lkdouble.ui.activity.im.sendrp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.im.IMActivityTest;
import cc.vv.lkdouble.ui.activity.im.PPacketDeatilsActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivityTest;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalRedActivityTest extends AppTestBase {

    private static final String A = "13800000001", B = "13800000002";

    /** B is a chat user; A (with 10.00) is logged in and on the chat with B. */
    private static SingleChatActivity chatWithB() {
        // twoUsers leaves A signed in and returns B's uid, which the chat is opened with.
        String b = SingleChatActivityTest.twoUsers();
        LkServer.store().byPhone(A).money = 1000;
        // Signs out and back in after A's balance is changed, so the chat session follows the new
        // balance.
        IMActivityTest.signOut();
        IMActivityTest.chatSignIn(A);
        return IMActivityTest.openChat(b);
    }

    private static View popup() {
        // Returns the content of the newest popup, which throws if no popup has been shown yet.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    private static void pin(String digits) {
        GridView keys = popup().findViewById(R.id.gv_keyboard);
        for (char c : digits.toCharArray()) {
            // Digits '1' to '9' map to positions 0 to 8 and '0' maps to 10; "654321" presses
            // positions 5, 4, 3, 2, 1, 0.
            int pos = c == '0' ? 10 : c - '1';
            keys.performItemClick(keys.getAdapter().getView(pos, null, keys), pos, pos);
        }
        advance(100);
    }

    private static PersonalRedActivity open(SingleChatActivity chat) {
        click(chat, R.id.ll_rp);
        return follow(PersonalRedActivity.class);
    }

    /** Hands the finished screen's result back to the chat, as the system does. */
    private static void back(Activity from, Activity to) {
        // Sends the result of the finished `from` screen to the request that `to` started, which
        // the harness does not do by itself.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        advance(100);
    }

    private static View lastRow(SingleChatActivity chat) {
        List<View> rows = SingleChatActivityTest.rows(chat);
        // Takes the last laid-out row, which is the newest message once rows has populated the
        // list.
        return rows.get(rows.size() - 1);
    }

    @Test
    public void personalPacketIsSentOpenedAndShownToTheSender() {
        SingleChatActivity chat = chatWithB();
        PersonalRedActivity red = open(chat);
        // Waits until the send screen has stored the refreshed balance, 1000 cents shown as
        // "10.00".
        assertTrue(waitFor(() -> "10.00".equals(LKPrefUtils.getString("USER_MONEY", ""))));
        type(red, R.id.et_input_money_count, "2.5");
        type(red, R.id.et_leave_msg, "给你的");
        click(red, R.id.tv_send_red);
        // 第一次：设置支付密码，输两次
        pin("123456");
        assertEquals("请再次输入支付密码", ((TextView) popup().findViewById(R.id.tv_title)).getText().toString());
        pin("123456");
        assertTrue(waitFor(red::isFinishing));
        back(red, chat);
        // Sending 2.50 takes 250 cents from A's 1000, leaving 750.
        assertEquals(750, LkServer.store().byPhone(A).money);
        assertTrue(waitFor(() -> texts(chat).contains("给你的")));

        // B 拆红包
        SingleChatActivity other = SingleChatActivityTest.openAs(B);
        // Opens the packet from B's side through the receive area of B's newest message, which
        // shows a dialog first.
        lastRow(other).findViewById(R.id.rl_rpReceive).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_openRP).performClick();
        PPacketDeatilsActivity details = follow(PPacketDeatilsActivity.class);
        assertTrue(waitFor(() -> texts(details).toString().contains("2.50")));
        // B started with no money, so the full 250 cents of the packet must reach B.
        assertEquals(250, LkServer.store().byPhone(B).money);

        // A 看谁领了
        SingleChatActivity mine = SingleChatActivityTest.openAs(A);
        // The sender's own message uses rl_rpSend, which opens the list of who received the
        // packet.
        lastRow(mine).findViewById(R.id.rl_rpSend).performClick();
        ReceiveRPActivity who = follow(ReceiveRPActivity.class);
        assertTrue(waitFor(() -> texts(who).toString().contains(LkServer.store().byPhone(B).nickname)));
    }

    private static String popupText(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    @Test
    public void amountMessageAndPasswordChecksAndTheExpiredPacket() {
        SingleChatActivity chat = chatWithB();
        PersonalRedActivity red = open(chat);
        assertTrue(waitFor(() -> "10.00".equals(LKPrefUtils.getString("USER_MONEY", ""))));
        // Relaunches the screen with the same intent once the balance has been stored, so the new
        // instance starts from the refreshed balance.
        red = launch(PersonalRedActivity.class, red.getIntent());
        // 金额为 0：不弹密码框
        type(red, R.id.et_input_money_count, "0");
        click(red, R.id.tv_send_red);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // An amount of 0 must not open the password popup.
        assertTrue(p == null || !p.isShowing());
        // 超过余额：改为余额
        type(red, R.id.et_input_money_count, "");
        // Appends "2" then "0" as separate keys, so the amount filter sees 20, which is over the
        // 10.00 balance and is replaced by it.
        for (String k : new String[]{"2", "0"}) {
            ((TextView) red.findViewById(R.id.et_input_money_count)).append(k);
        }
        assertEquals("10.00", ((TextView) red.findViewById(R.id.et_input_money_count)).getText().toString());
        // 留言最多 30 字
        type(red, R.id.et_leave_msg, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        // The message has 31 characters and the field keeps the first 30.
        assertEquals(30, ((TextView) red.findViewById(R.id.et_leave_msg)).length());
        type(red, R.id.et_leave_msg, "");
        type(red, R.id.et_input_money_count, "");
        type(red, R.id.et_input_money_count, "1");
        click(red, R.id.tv_send_red);
        assertEquals("请设置支付密码", popupText(R.id.tv_title));
        pin("123456");
        // The second entry differs from the first, so the setup fails.
        pin("654321");
        // The mismatch message appears after about 1000 ms, and after a further 1500 ms the popup
        // goes back to asking for a new password.
        advance(1000);
        assertEquals("两次密码输入不一致", popupText(R.id.tv_suc_or_fail));
        advance(1500);
        assertEquals("请设置支付密码", popupText(R.id.tv_title));
        pin("111111");
        pin("111111");
        PersonalRedActivity sent = red;
        assertTrue(waitFor(sent::isFinishing));
        // The server stores the password set by the retry, not the rejected first entry.
        assertEquals("111111", LkServer.store().byPhone(A).payPwd);
        back(red, chat);
        assertTrue(texts(chat).contains("恭喜发财,大吉大利"));
        // 已设置密码：直接输入；密码错误时提示
        red = open(chat);
        type(red, R.id.et_input_money_count, "1");
        click(red, R.id.tv_send_red);
        // With a password now set, the popup asks for it once instead of twice.
        assertEquals("请输入支付密码", popupText(R.id.tv_title));
        pin("999999");
        assertTrue(waitFor(() -> "支付密码错误".equals(toast())));
        // A wrong password charges nothing: A keeps 1000 minus the 1.00 packet that went through,
        // 900 cents.
        assertEquals(900, LkServer.store().byPhone(A).money);
        // 过期的红包
        LkServer.advanceClock(25 * 3600_000L);
        SingleChatActivity other = SingleChatActivityTest.openAs(B);
        lastRow(other).findViewById(R.id.rl_rpReceive).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("该红包已超过24小时。如已领取，可在\"红包记录\"中查看",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_rpDes)).getText().toString());
        // An expired packet pays B nothing.
        assertEquals(0, LkServer.store().byPhone(B).money);
        // 发的人看过期而没人领的红包
        IMActivityTest.signOut();
        IMActivityTest.chatSignIn(A);
        // Signs in again as A and opens the chat by B's uid, so the sender sees the same unclaimed
        // packet.
        lastRow(IMActivityTest.openChat(LkServer.store().byPhone(B).uid)).findViewById(R.id.rl_rpSend).performClick();
        ReceiveRPActivity who = follow(ReceiveRPActivity.class);
        // Waits until the content area is visible, meaning the packet details have loaded, before
        // it reads the expiry notice.
        assertTrue(waitFor(() -> who.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE));
        TextView info = who.findViewById(R.id.tv_rp_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("红包已过期,钱已返回到您的余额.", info.getText().toString());
    }

    @Test
    public void pastingADecimalAfterADecimalAmountLeavesTheAmount() {
        PersonalRedActivity red = open(chatWithB());
        assertTrue(waitFor(() -> "10.00".equals(LKPrefUtils.getString("USER_MONEY", ""))));
        // Relaunches with the same intent so the field starts empty with the balance already
        // loaded.
        red = launch(PersonalRedActivity.class, red.getIntent());
        TextView money = red.findViewById(R.id.et_input_money_count);
        for (String k : new String[]{"1", ".", "5"}) {
            money.append(k);
        }
        ((android.widget.EditText) money).getText().insert(money.length(), "2.3");
        assertEquals("1.5", money.getText().toString());
    }
}
