/*
 * Drives the packet record screens against LkServer's store. packet() writes a one-serving packet
 * with a single opened receipt straight into the store. The first test then opens the received and
 * sent record lists through PacketRecordActivity and reads their counts, sums, year filter and
 * paging. The second test shows how the received and sent screens react to a rejected token and to
 * a stopped server. Both tests use the inherited follow, click, waitFor and toast helpers to move
 * between activities and wait for loads that finish asynchronously.
 */
package cc.vv.lkdouble.ui.activity.redpacket.recordlist;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.RedPacketActivityTest;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;
import cc.vv.lkdouble.ui.activity.redpacket.PacketLuckyActivityTest;
import cc.vv.lkdouble.ui.activity.sideslip.balance.BalanceActivity;
import cc.vv.lkdouble.ui.view.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PacketRecordActivityTest extends AppTestBase {

    /** A packet of one serving from one user, opened by the other, as the stand-in keeps it. */
    static void packet(String id, Store.User from, Store.User to, long cents) {
        packet(id, from, to, cents, System.currentTimeMillis());
    }

    /**
     * Builds the packet and its single receipt from the same cents and time, so the receipt takes
     * the whole packet. endTime is createDate plus 86400000 ms, which is one day. Putting the
     * packet under its id in userPackets replaces any packet already stored with that id.
     */
    static void packet(String id, Store.User from, Store.User to, long cents, long time) {
        Store.UserPacket p = new Store.UserPacket();
        p.id = id;
        p.userId = from.uid;
        p.paketType = "2";
        p.paketName = "恭喜发财,大吉大利";
        p.money = cents;
        p.servings = 1;
        p.parts.add(cents);
        p.createDate = time;
        p.endTime = p.createDate + 86400000L;
        Store.Receipt c = new Store.Receipt();
        // Receipt ids are the packet id with r appended, for example 700r.
        c.id = id + "r";
        c.userId = to.uid;
        c.money = cents;
        c.time = p.createDate;
        c.state = 1;
        p.receipts.add(c);
        LkServer.store().userPackets.put(id, p);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedAndSentRecordsWithTotalsYearsAndPaging() {
        register("13800000032", "abc123");
        RedPacketActivity main = RedPacketActivityTest.main("13800000031", 100);
        Store db = LkServer.store();
        Store.User me = db.byPhone("13800000031"), other = db.byPhone("13800000032");
        // Eleven received packets of 100 to 110 cents give 11 rows and 1100 + 55 = 1155 cents,
        // which the screen shows as 11.55.
        for (int i = 0; i < 11; i++) {
            packet("70" + i, other, me, 100 + i);
        }
        // One more received packet, dated in 2017. It is left out of the current-year totals,
        // which stay at 11, and appears only once the year filter picks 2017.
        packet("699", other, me, 500, java.sql.Timestamp.valueOf("2017-06-01 12:00:00").getTime());
        packet("800", me, other, 250);
        packet("801", me, other, 300);
        main.findViewById(R.id.ll_packet_record).performClick();
        PacketRecordActivity records = follow(PacketRecordActivity.class);

        click(records, R.id.ll_receive_packet);
        ReceiveRecordActivity r = follow(ReceiveRecordActivity.class);
        ListView list = r.findViewById(R.id.lv_received_record);
        // The first page holds ten rows and the adapter count is one more than the data rows. The
        // eleventh packet arrives only after the list is scrolled to its end.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 10 + 1));
        assertEquals("11", text(r, R.id.tv_number));
        assertEquals("11.55", text(r, R.id.tv_money));
        PacketLuckyActivityTest.scrollToEnd(list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 11 + 1));
        click(r, R.id.tv_amount);
        follow(BalanceActivity.class);
        click(r, R.id.ll_expandOption);
        Dialog years = ShadowDialog.getLatestDialog();
        WheelView wheel = years.findViewById(R.id.main_wv);
        // The wheel index counts back from the current year, so current year minus 2017 selects
        // 2017. The filtered totals then come from the single 500-cent packet, shown as 5.00.
        wheel.setSeletion(Calendar.getInstance().get(Calendar.YEAR) - 2017);
        years.findViewById(R.id.tv_chose_year_confim).performClick();
        assertEquals("2017年", text(r, R.id.tv_expandType));
        assertTrue(waitFor(() -> "1".equals(text(r, R.id.tv_number))));
        assertEquals("5.00", text(r, R.id.tv_money));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1 + 1, list.getAdapter().getCount());

        // The sent packets 800 and 801 give 250 + 300 = 550 cents, shown as 5.50, over two rows
        // plus the extra adapter row.
        click(records, R.id.ll_send_packet);
        SendRecordActivity s = follow(SendRecordActivity.class);
        assertTrue(waitFor(() -> "2".equals(text(s, R.id.tv_number))));
        assertEquals("5.50", text(s, R.id.tv_money));
        assertEquals(2 + 1, ((ListView) s.findViewById(R.id.lv_received_record)).getAdapter().getCount());
    }

    @Test
    public void anExpiredTokenLogsOutAndNoNetworkShowsTheEmptyList() {
        RedPacketActivity main = RedPacketActivityTest.main("13800000033", 100);
        // Clearing the tokens leaves the signed-in token unknown to the server, so the next load
        // is refused and the app returns to login.
        LkServer.store().tokens.clear();
        ReceiveRecordActivity r = launch(ReceiveRecordActivity.class, null);
        assertTrue(waitFor(() -> r.getString(R.string.string_token_error).equals(toast())));
        follow(LoginActivity.class);

        // Signs in again to get a fresh token before the server is stopped, so the failure that
        // follows is the network error rather than the token error.
        RedPacketActivityTest.main("13800000033", 100);
        LkServer.stop();
        SendRecordActivity s = launch(SendRecordActivity.class, null);
        assertTrue(waitFor(() -> s.getString(R.string.string_network_erro).equals(toast())));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_noData).getVisibility());
        // The server is started again so that later tests find it running.
        LkServer.start();
    }
}
