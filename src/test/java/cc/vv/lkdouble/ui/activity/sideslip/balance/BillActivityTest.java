/*
 * Checks the bill screen: the empty view, paging of mixed entries newest first in pages of ten,
 * and recovery after load failures. Entries are written straight into LkServer's store with credit
 * and debit, or added through the redeem and grab URLs. rows() reads each drawn row's type and
 * amount. scrollToEnd() and pull() fire the list's scroll and refresh listeners the way touches
 * would.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BillActivityTest extends AppTestBase {

    /** The list's data rows (no footer) as the adapter draws them: type and amount. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tv_income_type)).getText() + " " + ((TextView) row.findViewById(R.id.tv_add_money)).getText());
        }
        return out;
    }

    /** Scrolls the list to its end as a finger would, which asks for the next page. */
    private static void scrollToEnd(ListView lv) {
        // A layout this tall shows every row, so the idle scroll event arrives at the end of the
        // list. The listener is read from AbsListView's private field.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 100000);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void anEmptyBillShowsTheEmptyView() {
        signIn("13800000014", "abc123");
        BillActivity bill = launch(BillActivity.class, null);
        // Lets 300 ms of delayed loading run before the empty view is checked.
        advance(300);
        assertTrue(waitFor(() -> bill.findViewById(R.id.rl_noData).getVisibility() == View.VISIBLE));
    }

    @Test
    public void theBillListsGrabsSendsWithdrawalsAndRewardsPageByPage() {
        RedPacketActivity main = signIn("13800000004", "abc123");
        String uid = LKPrefUtils.getString("USER_ID", ""), token = LKPrefUtils.getString("USER_TOKEN", "");
        // Twelve entries in all, newest first: the redeem (500 cents), the grab, two debits and
        // eight 1-cent credits.
        call(ServerUrls.doubleFunctionCheckRedeemCodeUrl, "userId=" + uid + "&token=" + token + "&code=DOUBLE888");
        call(ServerUrls.redpaketGrabUrl + "5001/" + uid + "?token=" + token, null);
        Store.User u = LkServer.store().byPhone("13800000004");
        long grabbed = u.money - 500;
        LkServer.store().debit(u, 100, "5", "packet");
        LkServer.store().debit(u, 200, "6", "withdraw");
        for (int i = 0; i < 8; i++) {
            LkServer.store().credit(u, 1, "4", "rank", null);
        }
        click(main, R.id.ll_navi_balance);
        BalanceActivity balance = follow(BalanceActivity.class);
        click(balance, R.id.tv_right);
        BillActivity bill = follow(BillActivity.class);
        advance(300);
        ListView lv = bill.findViewById(R.id.lv_bill_detail);
        // The first page has ten rows in reverse order of creation: the eight credits at positions
        // 0 to 7, the withdraw debit at 8 and the packet debit at 9.
        assertTrue(waitFor(() -> lv.getAdapter() != null && rows(lv).size() == 10));
        List<String> first = rows(lv);
        assertEquals("系统奖励 +0.01元", first.get(0));
        assertEquals("提现 -2.00元", first.get(8));
        assertEquals("发出的红包 -1.00元", first.get(9));
        scrollToEnd(lv);
        assertTrue(waitFor(() -> rows(lv).size() == 12));
        // The second page holds the two oldest entries, the grab and the redeem's 5.00.
        assertEquals("系统红包收益 +" + String.format("%.2f", grabbed / 100.0) + "元", rows(lv).get(10));
        assertEquals("兑换奖励 +5.00元", rows(lv).get(11));
    }

    /** Pulls the list down as a finger would, which asks for the first page again. */
    private static void pull(BillActivity bill) {
        // Calls the SwipeRefreshLayout's private mListener directly, as a finished pull-down
        // would.
        SwipeRefreshLayout srl = bill.findViewById(R.id.srl_bill_dtail);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    @Test
    public void aFailedPageOrRefreshIsAskedForAgainOnceTheServerIsBack() {
        signIn("13800000004", "abc123");
        Store.User u = LkServer.store().byPhone("13800000004");
        // Credits of 1 to 12 cents make twelve entries, ten of them on the first page.
        for (int i = 1; i <= 12; i++) {
            LkServer.store().credit(u, i, "4", "rank", null);
        }
        BillActivity bill = launch(BillActivity.class, null);
        advance(300);
        ListView lv = bill.findViewById(R.id.lv_bill_detail);
        assertTrue(waitFor(() -> lv.getAdapter() != null && rows(lv).size() == 10));
        // The store is kept so that restart() brings the server back with the same entries.
        Store kept = LkServer.store();
        LkServer.stop();
        scrollToEnd(lv);
        // With the server down, the next-page load fails and the loading footer shows its failure
        // text.
        assertTrue(waitFor(() -> "加载失败".equals(((TextView) bill.findViewById(R.id.tv_loading)).getText().toString())));
        restart(kept);
        // Scrolling again after the restart asks for the failed page once more and brings in the
        // last two rows.
        scrollToEnd(lv);
        assertTrue(rows(lv).toString(), waitFor(() -> rows(lv).size() == 12));
        LkServer.stop();
        // A refresh fails while the server is stopped, and idle() lets it finish before the server
        // returns.
        pull(bill);
        idle();
        restart(kept);
        // A new 99-cent credit becomes the newest entry, so a successful refresh puts it in row 0.
        // This shows the failed refresh does not block later ones.
        LkServer.store().credit(u, 99, "4", "rank", null);
        pull(bill);
        assertTrue(rows(lv).toString(), waitFor(() -> "系统奖励 +0.99元".equals(rows(lv).get(0))));
    }
}
