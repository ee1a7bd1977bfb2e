/*
 * Robolectric tests for sending group red packets from a group chat, covering fixed and random
 * packets, the amount and count limits on the send screen, and how other members grab a packet.
 * groupOfThree builds the shared state: three registered users, A funded and logged in, one group
 * created through the server API, and the group chat opened. The send and grab helpers then drive
 * the UI end to end, and the tests assert against LkServer.store() balances and packets in cents.
 * Results from a finished screen are passed back to the chat by hand, because the test harness
 * does not deliver them.
 */
package cc.vv.lkdouble.ui.activity.im.sendrp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.im.PPacketDeatilsActivity;
import cc.vv.lkdouble.ui.activity.im.group.GroupChatActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupRedActivityTest extends AppTestBase {

    private static final String A = "13900000001", B = "13900000002", C = "13900000003";

    /** A (10.00, no pay password yet) is in a group with B and C and on its chat. */
    private static GroupChatActivity groupOfThree() {
        // All three users must exist before the group call below, since it needs B's and C's uids
        // from the store.
        register(A, "abc123");
        register(B, "abc123");
        register(C, "abc123");
        Store s = LkServer.store();
        // Balances are kept in cents, so 1000 is the 10.00 that the tests expect A to start with.
        s.byPhone(A).money = 1000;
        String a = chatLogIn(A, false);
        call(ServerUrls.imCreateGroupUrl, "token=" + token(a) + "&userId=" + a + "&userIds=" + s.byPhone(B).uid + "," + s.byPhone(C).uid);
        return openGroup();
    }

    private static GroupChatActivity openGroup() {
        Intent i = new Intent();
        // Takes the first key of the groups map, which relies on the group made in groupOfThree
        // being the only one in the store.
        i.putExtra("GROUP_ID", LkServer.store().groups.keySet().iterator().next());
        i.putExtra("GROUP_NICK", "群");
        return launch(GroupChatActivity.class, i);
    }

    private static void pin(String digits) {
        // Presses digits on the pay keyboard in the most recently shown popup, so a password
        // prompt must already be showing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView keys = p.getContentView().findViewById(R.id.gv_keyboard);
        for (char c : digits.toCharArray()) {
            // Keys '1' to '9' map to grid positions 0 to 8 and '0' maps to 10, so position 9 is
            // never pressed; for example "123456" clicks positions 0 to 5.
            int pos = c == '0' ? 10 : c - '1';
            keys.performItemClick(keys.getAdapter().getView(pos, null, keys), pos, pos);
        }
        // Lets the popup process the last digit before the caller goes on.
        advance(100);
    }

    /** Sends a packet from the chat: amount (per packet when fixed, total when random), count, PIN entries. */
    private static void send(GroupChatActivity chat, boolean random, String money, String count, String... pins) {
        click(chat, R.id.ll_rp);
        GroupRedActivity red = follow(GroupRedActivity.class);
        if (random) {
            // Only the random mode needs this click, because the screen opens in fixed mode.
            click(red, R.id.tv_fixe_random_click);
        }
        type(red, R.id.et_input_money_group_count, money);
        type(red, R.id.et_input_group_num, count);
        click(red, R.id.tv_group_send_red);
        // A first send passes two PIN entries, which set the pay password and confirm it; once it
        // is set, later sends pass one.
        for (String p : pins) {
            pin(p);
        }
        assertTrue(waitFor(red::isFinishing));
        // Takes the request the chat started for GroupRedActivity and feeds red's result code and
        // intent back to the chat, so the chat adds the packet message.
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(request, shadowOf(red).getResultCode(), shadowOf(red).getResultIntent());
        advance(100);
    }

    /** Types key by key, as the keyboard does (the inputs' filters see each key). */
    private static void keys(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // Clears the field first, so passing "" empties it and each test starts from a blank
        // input.
        e.setText("");
        for (char c : text.toCharArray()) {
            // Inserts at the cursor, or at the end when there is no selection (getSelectionEnd() <
            // 0), one character per edit.
            e.getText().insert(e.getSelectionEnd() < 0 ? e.length() : e.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static View lastRow(Activity chat) {
        ListView lv = chat.findViewById(R.id.lv_chatList);
        // Builds the last adapter item's view directly with getView instead of reading laid-out
        // children, so it works even when nothing has been drawn.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    /** Logs in as phone, opens the group chat and opens its newest packet. */
    private static void grab(String phone) {
        // Signs out first so the chat login below switches the session to the member who is
        // grabbing.
        logOut();
        chatLogIn(phone, false);
        lastRow(openGroup()).findViewById(R.id.rl_rpReceive).performClick();
        // Opening a packet first shows a dialog, so the test waits for it before it presses the
        // open button inside it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_openRP).performClick();
        follow(PPacketDeatilsActivity.class);
    }

    @Test
    public void fixedAndRandomGroupPacketsAreSplitAmongTheMembers() {
        GroupChatActivity chat = groupOfThree();
        // 固定金额：每个 0.50 × 3 个
        send(chat, false, "0.5", "3", "123456", "123456");
        // Only one packet exists after the first send, so the first value is the fixed packet:
        // 0.50 × 3 = 150 cents.
        Store.UserPacket fixed = LkServer.store().userPackets.values().iterator().next();
        assertEquals("4", fixed.paketType);
        assertEquals(150, fixed.money);
        assertEquals(3, fixed.servings);
        // 拼手气：总额 1.00 分 2 个
        send(chat, true, "1", "2", "123456");
        assertTrue(waitFor(() -> texts(chat).contains("恭喜发财,大吉大利")));
        Store.UserPacket random = null;
        // Keeps the last value the loop yields, which the test takes to be the random packet sent
        // second.
        for (Store.UserPacket p : LkServer.store().userPackets.values()) {
            random = p;
        }
        assertEquals("3", random.paketType);
        assertEquals(100, random.money);
        // A started with 1000 cents and paid 150 for the fixed packet and 100 for the random one,
        // leaving 750.
        assertEquals(750, LkServer.store().byPhone(A).money);

        grab(B);
        grab(C);
        long sum = 0;
        // The random packet's 100 cents must be fully split across exactly two receipts, whatever
        // the split is.
        for (Store.Receipt r : random.receipts) {
            sum += r.money;
        }
        assertEquals(2, random.receipts.size());
        assertEquals(100, sum);
        assertTrue(waitFor(() -> LkServer.store().byPhone(B).money + LkServer.store().byPhone(C).money == 100));
    }

    @Test
    public void countAmountAndBalanceChecks() {
        GroupChatActivity chat = groupOfThree();
        // 登录后余额在别处花到只剩 1.00：进页面时刷新
        LkServer.store().byPhone(A).money = 100;
        click(chat, R.id.ll_rp);
        GroupRedActivity red = follow(GroupRedActivity.class);
        assertTrue(waitFor(() -> "1.00".equals(LKPrefUtils.getString("USER_MONEY", ""))));
        TextView count = red.findViewById(R.id.et_input_group_num);
        TextView total = red.findViewById(R.id.tv_total_money);
        // 打开时是固定金额模式的文字
        assertTrue(texts(red).containsAll(java.util.List.of("单个金额", "当前为普通红包，", "改为拼手气红包")));
        assertEquals(View.GONE, red.findViewById(R.id.tv_pin).getVisibility());
        // 个数最多 100
        keys(red, R.id.et_input_group_num, "101");
        // Typing "101" key by key leaves the count capped at "100".
        assertEquals("100", count.getText().toString());
        // 固定金额：合计 = 单个 × 个数
        keys(red, R.id.et_input_group_num, "");
        keys(red, R.id.et_input_money_group_count, "0.5");
        keys(red, R.id.et_input_group_num, "3");
        // In fixed mode the total is per-packet × count: 0.50 × 3 = 1.50, and 2 × 3 = 6.00.
        assertEquals("￥1.50", total.getText().toString());
        keys(red, R.id.et_input_money_group_count, "2");
        assertEquals("￥6.00", total.getText().toString());
        click(red, R.id.tv_group_send_red);
        // A 6.00 total over the 1.00 balance is refused with a toast before any pay popup opens.
        assertEquals("账户余额不足", toast());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // 合计超过进页面时的余额 10.00：单个金额截到 1.66（1.67 × 6 仍超过）
        keys(red, R.id.et_input_money_group_count, "");
        // The count is entered before the amount here, so the cap is applied when the amount is
        // typed: 2 × 6 = 12.00 is cut to 1.66 per packet, giving 9.96.
        keys(red, R.id.et_input_group_num, "6");
        keys(red, R.id.et_input_money_group_count, "2");
        assertEquals("1.66", ((TextView) red.findViewById(R.id.et_input_money_group_count)).getText().toString());
        assertEquals("￥9.96", total.getText().toString());
        // 拼手气：合计就是总额，每个不少于 0.01
        click(red, R.id.tv_fixe_random_click);
        keys(red, R.id.et_input_money_group_count, "0.05");
        keys(red, R.id.et_input_group_num, "10");
        // A random total of 0.05 can fund at most 5 packets of 0.01, so a typed count of 10 must
        // end at 5 or less.
        assertTrue(count.getText().toString(), Integer.parseInt(count.getText().toString()) <= 5);
        assertEquals("￥0.05", total.getText().toString());
        // None of the checks above may create a packet on the server.
        assertTrue(LkServer.store().userPackets.isEmpty());
    }

    @Test
    public void randomPacketWithACountOfZeroCannotBeSent() {
        GroupChatActivity chat = groupOfThree();
        click(chat, R.id.ll_rp);
        GroupRedActivity red = follow(GroupRedActivity.class);
        click(red, R.id.tv_fixe_random_click);
        // 个数输入 10 再删掉 1，剩下 0；然后输入金额
        keys(red, R.id.et_input_group_num, "10");
        ((EditText) red.findViewById(R.id.et_input_group_num)).getText().delete(0, 1);
        keys(red, R.id.et_input_money_group_count, "1");
        click(red, R.id.tv_group_send_red);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse("pay popup shown for 0 packets", p != null && p.isShowing());
        assertTrue(LkServer.store().userPackets.isEmpty());
    }

    @Test
    public void pastingADecimalAfterADecimalAmountLeavesTheAmount() {
        GroupChatActivity chat = groupOfThree();
        click(chat, R.id.ll_rp);
        GroupRedActivity red = follow(GroupRedActivity.class);
        keys(red, R.id.et_input_money_group_count, "1.5");
        EditText money = red.findViewById(R.id.et_input_money_group_count);
        // Pastes a second decimal number in one insert after "1.5"; the amount filter must drop
        // it, leaving the first value unchanged.
        money.getText().insert(money.length(), "2.3");
        assertEquals("1.5", money.getText().toString());
    }
}
