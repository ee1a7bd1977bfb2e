/*
 * Walks the balance and withdraw flow against LkServer's store. earn() redeems DOUBLE888 for 500
 * cents and opens the drawer so the app reloads the account, and the withdraw screen is then
 * reached from the balance screen. Accounts are added through the account screens, and
 * passResult() hands their results back by hand, since Robolectric records activities started for
 * result without delivering their results. The PIN popup is driven key by key through its keypad
 * grid. The tests check the amount input rules, the minimum and fee read from the store's config,
 * PIN setup and verification, and what the balance, the store and the history show afterward.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.sideslip.exchange.ExchangeActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawActivityTest extends AppTestBase {

    /**
     * Every test uses this user, and me() looks it up in the store again on each call.
     */
    private static final String PHONE = "13800000002";

    /** Signs in, redeems DOUBLE888 (5.00) on the exchange screen and opens the drawer, which reloads the account. */
    private static RedPacketActivity earn() {
        // the main screen's guide has been gone through once, so its drawer opens
        for (String step : new String[]{"SEARCH_PACKET", "ROB_PACKET", "OPEN_PACKET", "SELF_INFORMATION", "SELF_IMAGE_HEAD"}) {
            LKPrefUtils.putBoolean(step, true);
        }
        RedPacketActivity main = signIn(PHONE, "abc123");
        click(main, R.id.ll_exchange);
        ExchangeActivity ex = follow(ExchangeActivity.class);
        type(ex, R.id.et_exchange, "DOUBLE888");
        click(ex, R.id.tv_exchange);
        // The redeem shows a dialog when it is done. Waiting for that dialog makes sure the credit
        // is in the store before the drawer reloads the balance.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        ex.finish();
        openDrawer(main);
        assertTrue(waitFor(() -> "5.00".equals(((TextView) main.findViewById(R.id.tv_navi_balance)).getText().toString())));
        return main;
    }

    /** Opens the drawer as a tap on the menu does, running its slide to the end as frames would. */
    private static void openDrawer(RedPacketActivity main) {
        click(main, R.id.ll_menu);
        // After the delay, calling computeScroll on the content's first child finishes its slide,
        // and idling the looper runs whatever the slide posted.
        advance(1000);
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).computeScroll();
        ShadowLooper.idleMainLooper();
    }

    private static Store.User me() {
        return LkServer.store().byPhone(PHONE);
    }

    /** Opens the balance screen from the drawer and the withdraw screen from there. */
    private static WithdrawActivity openWithdraw(RedPacketActivity main) {
        click(main, R.id.ll_navi_balance);
        BalanceActivity balance = follow(BalanceActivity.class);
        click(balance, R.id.rl_withdraw);
        return follow(WithdrawActivity.class);
    }

    /** Adds the account through the account screens and picks it for the withdrawal. */
    private static void chooseAccount(WithdrawActivity w, String account) {
        click(w, R.id.rl_withdraw_account);
        AccountManagerActivity manager = follow(AccountManagerActivity.class);
        click(manager, R.id.rl_addcount);
        AddAccountActivity add = follow(AddAccountActivity.class);
        type(add, R.id.et_add_input_account, account);
        click(add, R.id.tv_add_complete);
        assertTrue(waitFor(add::isFinishing));
        // The add screen's result goes to the manager, which then lists the one new account. A row
        // click picks it, and the manager's result goes back to the withdraw screen.
        passResult(add, manager);
        ListView list = manager.findViewById(R.id.lv_withdraw_accmanager);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        passResult(manager, w);
    }

    private static void passResult(Activity from, Activity to) {
        // Takes the intent the receiving activity last started for result and delivers the
        // sender's result code and intent for it. Each call consumes one such start, so calls must
        // follow the order in which the activities were started.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static View popup() {
        // The PIN keypad is a PopupWindow, found through the application shadow's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types the PIN on the popup's keypad. */
    private static void pin(String digits) {
        GridView keys = popup().findViewById(R.id.gv_keyboard);
        for (char c : digits.toCharArray()) {
            // Keys 1 to 9 sit at grid positions 0 to 8, and 0 sits at position 10. For example,
            // typing 120 taps positions 0, 1 and 10.
            int pos = c == '0' ? 10 : c - '1';
            keys.performItemClick(keys.getAdapter().getView(pos, null, keys), pos, pos);
        }
        ShadowLooper.idleMainLooper();
    }

    private static String popupText(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    @Test
    public void balanceShowsTheEarnedMoneyAndTheStandInsRules() {
        // minPayment 2 and factorage 1 in the config appear on the balance screen as a 2 yuan
        // minimum and a 1% fee.
        LkServer.store().config.addProperty("minPayment", 2);
        LkServer.store().config.addProperty("factorage", 1);
        RedPacketActivity main = earn();
        click(main, R.id.ll_navi_balance);
        BalanceActivity balance = follow(BalanceActivity.class);
        assertEquals("5.00", ((TextView) balance.findViewById(R.id.tv_balance_number)).getText().toString());
        assertTrue(texts(balance).toString(), texts(balance).contains("1.提现单笔最低金额为2元"));
        assertTrue(texts(balance).toString(), texts(balance).contains("5.单笔提现手续费率为提现金额的1%"));
        click(balance, R.id.tv_right);
        follow(BillActivity.class);
    }

    @Test
    public void withdrawSetsThePinThenMovesTheMoneyAndShowsInTheHistory() {
        LkServer.store().config.addProperty("minPayment", 2);
        WithdrawActivity w = openWithdraw(earn());
        chooseAccount(w, "pay@example.com");
        assertEquals("pay@example.com", ((TextView) w.findViewById(R.id.tv_account_alipay)).getText().toString());
        type(w, R.id.et_withdraw_money, "3");
        assertTrue(w.findViewById(R.id.tv_confirm_rollout).isClickable());
        click(w, R.id.tv_confirm_rollout);
        // With no PIN on record, the first confirm asks the user to set one and then to repeat it.
        assertEquals("请设置支付密码", popupText(R.id.tv_title));
        pin("123456");
        assertEquals("请再次输入支付密码", popupText(R.id.tv_title));
        pin("123456");
        assertTrue(waitFor(() -> "设置成功".equals(popupText(R.id.tv_suc_or_fail))));
        // The server now stores the PIN exactly as typed.
        assertEquals("123456", me().payPwd);
        advance(1000);
        // A second after setup, the popup asks for the PIN to verify the withdrawal.
        assertEquals("请输入支付密码", popupText(R.id.tv_title));
        pin("123456");
        assertTrue(waitFor(() -> "验证成功".equals(popupText(R.id.tv_suc_or_fail))));
        advance(500);
        assertEquals("可用余额2.00元", ((TextView) w.findViewById(R.id.tv_avavable_money)).getText().toString());
        // 500 - 300 leaves 200 cents.
        assertEquals(200, me().money);
        // Typing 9, more than the balance, is cut back to the 2.0 still available.
        assertEquals("2.0", amount(w, "9"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("转出申请成功，2小时内到账"));
        click(w, R.id.tv_save);
        WithdrawDetailActivity detail = follow(WithdrawDetailActivity.class);
        advance(300);
        ListView lv = detail.findViewById(R.id.lv_withdraw_detail);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getFooterViewsCount()));
        List<String> row = texts(lv.getAdapter().getView(0, null, lv));
        // The new withdrawal heads the history with its account, a pending state and the 3 that
        // was typed.
        assertTrue(row.toString(), row.contains("pay@example.com") && row.contains("审核中") && row.contains("¥ 3.0"));
        BalanceActivity balance = launch(BalanceActivity.class, null);
        assertEquals("2.00", ((TextView) balance.findViewById(R.id.tv_balance_number)).getText().toString());
    }

    private static String amount(WithdrawActivity w, String typed) {
        type(w, R.id.et_withdraw_money, typed);
        return ((TextView) w.findViewById(R.id.et_withdraw_money)).getText().toString();
    }

    @Test
    public void withdrawChecksTheAmountTheAccountAndThePin() {
        RedPacketActivity main = earn();
        WithdrawActivity w = openWithdraw(main);
        click(w, R.id.tv_withdraw_all);
        // With no configured minimum the app uses 50 yuan, so withdrawing all 5.00 is refused.
        // Typing 9 is still cut to the 5.0 balance, and confirm stays disabled.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提现金额最少为50元"));
        assertEquals("5.0", amount(w, "9"));
        assertFalse(w.findViewById(R.id.tv_confirm_rollout).isClickable());

        LkServer.store().config.addProperty("minPayment", 2);
        // Closes the drawer the same way it is opened, so that reopening it reloads the config and
        // saves the new minimum as USER_MIN_PAYMENT.
        click(main, R.id.iv_finish);
        advance(1000);
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).computeScroll();
        ShadowLooper.idleMainLooper();
        openDrawer(main);
        assertTrue(waitFor(() -> LKPrefUtils.getInt("USER_MIN_PAYMENT", 0) == 2));
        // A new withdraw screen picks up the minimum of 2.
        w = openWithdraw(main);
        // The input keeps two decimals, so 1.234 becomes 1.23, which is still below the minimum. A
        // lone point becomes 0., and after a leading zero the next digit is dropped, so 05 stays
        // 0.
        assertEquals("1.23", amount(w, "1.234"));
        assertFalse(w.findViewById(R.id.tv_confirm_rollout).isClickable());
        assertEquals("0.", amount(w, "."));
        assertEquals("0", amount(w, "05"));
        click(w, R.id.tv_withdraw_all);
        assertEquals("5.0", ((TextView) w.findViewById(R.id.et_withdraw_money)).getText().toString());
        // Withdraw all fills in the 5.0 balance, which passes the minimum, but confirming without
        // an account is stopped by a toast.
        assertTrue(w.findViewById(R.id.tv_confirm_rollout).isClickable());
        click(w, R.id.tv_confirm_rollout);
        assertEquals("请设置提现账户", toast());

        chooseAccount(w, "13900000000");
        click(w, R.id.tv_confirm_rollout);
        // Setting two different PINs fails, and 1.5 s later the popup returns to the setup prompt.
        pin("111111");
        pin("222222");
        advance(500);
        assertEquals("两次密码输入不一致", popupText(R.id.tv_suc_or_fail));
        advance(1500);
        assertEquals("请设置支付密码", popupText(R.id.tv_title));
        pin("111111");
        pin("111111");
        assertTrue(waitFor(() -> "设置成功".equals(popupText(R.id.tv_suc_or_fail))));
        advance(1000);
        // A wrong PIN fails verification with a toast, and the prompt comes back after 500 ms. No
        // money moves and no withdrawal is recorded.
        pin("222222");
        assertTrue(waitFor(() -> "验证失败".equals(popupText(R.id.tv_suc_or_fail))));
        assertEquals("支付密码错误", toast());
        advance(500);
        assertEquals("请输入支付密码", popupText(R.id.tv_title));
        assertEquals(500, me().money);
        assertTrue(LkServer.store().withdrawals.isEmpty());
    }

    @Test
    public void deletingTheAmountDisablesConfirmAgain() {
        LkServer.store().config.addProperty("minPayment", 2);
        WithdrawActivity w = openWithdraw(earn());
        // Emptying the amount after a valid 3 disables confirm again.
        type(w, R.id.et_withdraw_money, "3");
        assertTrue(w.findViewById(R.id.tv_confirm_rollout).isClickable());
        type(w, R.id.et_withdraw_money, "");
        assertFalse(w.findViewById(R.id.tv_confirm_rollout).isClickable());
    }
}
