/*
 * Exercises the withdraw account screens against the accounts map in LkServer's store. Accounts
 * are added through AddAccountActivity, listed in AccountManagerActivity and deleted by a long
 * press followed by a confirm dialog. openManager() reaches the manager the way a user does and
 * checks its title. list() launches a fresh manager with type 1 and waits for the count it is
 * given, so the store must already hold that many accounts.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.sideslip.setting.SettingActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountManagerActivityTest extends AppTestBase {

    /** Signs in and opens account management as the drawer's settings do (type 1). */
    private static AccountManagerActivity openManager() {
        RedPacketActivity main = signIn("13800000003", "abc123");
        click(main, R.id.ll_setting);
        click(follow(SettingActivity.class), R.id.iov_account_draw);
        AccountManagerActivity manager = follow(AccountManagerActivity.class);
        assertEquals("账户管理", ((TextView) manager.findViewById(R.id.tv_describeTitle)).getText().toString());
        return manager;
    }

    /**
     * Launches the add screen directly, types the account and taps complete. Whether the screen
     * finishes depends on the account passing the app's format check and the server's duplicate
     * check.
     */
    private static AddAccountActivity add(String account) {
        AddAccountActivity add = launch(AddAccountActivity.class, null);
        type(add, R.id.et_add_input_account, account);
        click(add, R.id.tv_add_complete);
        return add;
    }

    /** Reopens the management list and waits for the stand-in's accounts. */
    private static ListView list(int count) {
        // A new manager instance is launched on every call, so the count reflects what the server
        // returns now rather than an earlier list.
        AccountManagerActivity manager = launch(AccountManagerActivity.class, new Intent().putExtra("type", 1));
        ListView list = manager.findViewById(R.id.lv_withdraw_accmanager);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count));
        return list;
    }

    private static void delete(ListView list) {
        // Calls the long-press listener for position 0 directly, passing no view. It then checks
        // the question text of the dialog that opens and confirms it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除此支付宝账号?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void theWithdrawAccountIsDeletedFromTheManagementList() {
        click(openManager(), R.id.rl_addcount);
        AddAccountActivity add = follow(AddAccountActivity.class);
        type(add, R.id.et_add_input_account, "me@example.com");
        click(add, R.id.tv_add_complete);
        assertTrue(waitFor(add::isFinishing));
        // Marking this account and its store id as the chosen withdraw account in preferences
        // makes its row show the check mark.
        LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT", "me@example.com");
        LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT_ID", LkServer.store().accounts.keySet().iterator().next());
        ListView list = list(1);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_checked).getVisibility());
        delete(list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
        assertTrue(LkServer.store().accounts.isEmpty());
        // The default here is ?, so getting an empty string means the deletion wrote an empty
        // value into the preference rather than leaving the old account.
        assertEquals("", LKPrefUtils.getString("ZFB_WITHDRAW_ACCOUNT", "?"));
    }

    @Test
    public void deletingAnAccountTheServerNoLongerHasFails() {
        openManager();
        assertTrue(waitFor(add("13900000000")::isFinishing));
        ListView list = list(1);
        // Emptying the store behind the list makes the server refuse the delete, so the failure
        // toast shows and the row stays.
        LkServer.store().accounts.clear();
        delete(list);
        assertTrue(waitFor(() -> "删除失败,请重试".equals(toast())));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void addingChecksTheAccount() {
        openManager();
        AddAccountActivity add = launch(AddAccountActivity.class, null);
        // With nothing typed, the complete button is not clickable.
        assertFalse(add.findViewById(R.id.tv_add_complete).isClickable());
        add("not an account");
        // The toast is read without waiting, so the malformed account is rejected before any
        // request is made.
        assertEquals("请输入正确的支付宝账号", toast());
        assertTrue(waitFor(add("13900000000")::isFinishing));
        AddAccountActivity again = add("13900000000");
        // Adding the same number again is refused by the server: the activity stays open and the
        // store still holds one account.
        assertTrue(waitFor(() -> "账户已存在,请重新添加".equals(toast())));
        assertFalse(again.isFinishing());
        assertEquals(1, LkServer.store().accounts.size());
    }
}
