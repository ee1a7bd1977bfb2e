/*
 * Checks the earnings screen against amounts placed in LkServer's store. These are a redeem code
 * credited and then pushed back a day with the server clock, a grabbed packet, and 25 rank credits
 * of 10 cents made today. The test reads back the today, yesterday and total figures and the
 * seven-day graph in the list's first row. It also reads the month-grouped detail list, which
 * loads more pages on scroll, and compares everything with those amounts.
 */
package cc.vv.lkdouble.ui.activity.sideslip;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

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

public class EarningsActivityTest extends AppTestBase {

    private static String text(EarningsActivity e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    /** Detail entries the list shows: the sum of each month group's inner list. */
    private static int entries(ListView lv) {
        int n = 0;
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            n += ((ListView) row.findViewById(R.id.lv_out)).getAdapter().getCount();
        }
        return n;
    }

    @Test
    public void earningsShowTodayYesterdayTheWeekAndThePagedDetails() {
        RedPacketActivity main = signIn("13800000005", "abc123");
        String uid = LKPrefUtils.getString("USER_ID", ""), token = LKPrefUtils.getString("USER_TOKEN", "");
        call(ServerUrls.doubleFunctionCheckRedeemCodeUrl, "userId=" + uid + "&token=" + token + "&code=DOUBLE888");
        // Moves the server clock a day ahead, so the redeem credit above falls on yesterday and
        // everything after it on today.
        LkServer.advanceClock(24 * 3600_000L);
        call(ServerUrls.redpaketGrabUrl + "5001/" + uid + "?token=" + token, null);
        Store.User u = LkServer.store().byPhone("13800000005");
        // The grabbed amount is whatever the grab added on top of the 500 cents from the redeem.
        long grabbed = u.money - 500;
        for (int i = 0; i < 25; i++) {
            LkServer.store().credit(u, 10, "4", "rank", null);
        }
        // Today's figure is the grab plus 25 × 10 = 250 cents. The total also adds yesterday's
        // 500.
        String today = String.format("%.2f", (grabbed + 250) / 100.0);
        click(main, R.id.ll_income);
        EarningsActivity e = follow(EarningsActivity.class);
        assertTrue(waitFor(() -> today.equals(text(e, R.id.tv_today_income))));
        assertEquals("5.00", text(e, R.id.tv_yestday_ic));
        assertEquals(String.format("%.2f", (grabbed + 750) / 100.0), text(e, R.id.tv_total_ic));
        View graph = ((ListView) e.findViewById(R.id.lv_income_detail)).getAdapter().getView(0, null, null);
        // The graph's values field holds seven days, oldest first: index 5 is yesterday and index
        // 6 is today.
        List<Double> week = ReflectionHelpers.getField(graph.findViewById(R.id.line_graphic), "values");
        assertEquals(7, week.size());
        assertEquals(5.0, week.get(5), 0.001);
        assertEquals((grabbed + 250) / 100.0, week.get(6), 0.001);

        ListView lv = e.findViewById(R.id.lv_income_detail);
        // The first page shows 20 of the 27 detail entries: the 25 credits, the grab and the
        // redeem.
        assertEquals(20, entries(lv));
        // A very tall layout puts every row on screen. Firing the idle scroll state through the
        // private listener then asks for the next page, which brings the count to 27.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 100000);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> entries(lv) == 27));
    }
}
