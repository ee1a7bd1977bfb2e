/*
 * Covers the list of users who grabbed a red packet. othersGrab registers extra users who sign in
 * and grab through the server API. firstPageOfTwelve adds the signed-in user's own grab to reach
 * twelve rows and opens the list from the packet details, and scrollToEnd triggers the list's
 * load-more. Expected counts are 10 + 1 and 12 + 1 because the adapter holds one row beyond the
 * loaded data. The tests cover paging, one like per row, a refresh during paging, no network on
 * the first load, and a failed second page that is asked for again.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PacketLuckyActivityTest extends AppTestBase {

    /** Registers n more users (phones 139000000xx) who each grab the packet through the stand-in's API. */
    public static void othersGrab(int n, String packetId) {
        for (int i = 0; i < n; i++) {
            // %02d pads the index, so i = 3 gives 13900000003; n must stay under 100 or the phone
            // number gains a digit.
            String phone = String.format("139000000%02d", i);
            register(phone, "abc123");
            // Each user signs in for a token, which the grab URL takes as a query parameter along
            // with the uid looked up in the store.
            String token = JsonParser.parseString(call(ServerUrls.userLoginUrl, "account=" + phone + "&password=abc123"))
                    .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
            call(ServerUrls.redpaketGrabUrl + packetId + "/" + LkServer.store().byPhone(phone).uid + "?token=" + token, null);
        }
    }

    /** Scrolls the list to its end as a fling would, so its load-more runs. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        // A very tall layout makes the rows up to the last one laid out, so the list counts as
        // scrolled to its end.
        list.layout(0, 0, 480, 100000);
        try {
            // The scroll listener sits in a private AbsListView field; reading it by reflection
            // lets the test send SCROLL_STATE_IDLE directly, as a finished fling would.
            java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than skipping the load.
            throw new AssertionError(e);
        }
    }

    /** Eleven others and this user grab packet 5001; opens who got it, with the first ten of its twelve rows loaded. */
    private static PacketLuckyActivity firstPageOfTwelve(String phone) {
        othersGrab(11, "5001");
        PacketDetailsActivity d = RedPacketActivityTest.grab(RedPacketActivityTest.main(phone, 100));
        click(d, R.id.ll_expandOption);
        PacketLuckyActivity a = follow(PacketLuckyActivity.class);
        ListView list = a.findViewById(R.id.lv_packet_lucky);
        // Ten data rows plus the one extra adapter row.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 10 + 1));
        return a;
    }

    @Test
    public void whoGotAPacketPagesAndCountsLikes() {
        PacketLuckyActivity a = firstPageOfTwelve("13800000021");
        ListView list = a.findViewById(R.id.lv_packet_lucky);
        scrollToEnd(list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12 + 1));

        View row = list.getAdapter().getView(0, null, list);
        String nick = ((android.widget.TextView) row.findViewById(R.id.adapter_tv_name)).getText().toString();
        // The click updates the shown count at once, before the server records the like.
        row.findViewById(R.id.ll_praise).performClick();
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.adapter_tv_praise)).getText().toString());
        Store db = LkServer.store();
        assertTrue(waitFor(() -> db.likes.size() == 1));
        // The stored like is for the user named on the clicked row.
        assertEquals(nick, db.user(db.likes.get(0).forUser).nickname);
        // A second click on the same row only shows a toast and leaves the single like.
        row.findViewById(R.id.ll_praise).performClick();
        assertEquals("你的手速太快了~仿佛单身20年", toast());
        assertEquals(1, db.likes.size());
    }

    @Test
    public void aPullWhileTheNextPageLoadsKeepsBothPages() {
        PacketLuckyActivity a = firstPageOfTwelve("13800000024");
        ListView list = a.findViewById(R.id.lv_packet_lucky);
        scrollToEnd(list);
        // Refresh is called while the second page is still pending; both pages must end up loaded,
        // twelve rows plus one.
        a.onRefresh();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12 + 1));
    }

    @Test
    public void noNetworkShowsTheEmptyListAndItsNotice() {
        RedPacketActivityTest.main("13800000022", 100);
        // The server is down before launch, so the first load fails; the start at the end brings
        // it back for later tests.
        LkServer.stop();
        PacketLuckyActivity a = launch(PacketLuckyActivity.class, new android.content.Intent().putExtra("REDPACKET_ID", "5001"));
        assertTrue(waitFor(() -> a.getString(R.string.string_network_erro).equals(toast())));
        // After a failed first load the list is hidden but keeps its space, INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.lv_packet_lucky).getVisibility());
        LkServer.start();
    }

    @Test
    public void aFailedLaterPageKeepsTheLoadedRowsAndIsAskedForAgain() {
        PacketLuckyActivity a = firstPageOfTwelve("13800000023");
        ListView list = a.findViewById(R.id.lv_packet_lucky);
        Store db = LkServer.store();
        // The server stops after page one, so only the second-page request fails.
        LkServer.stop();
        scrollToEnd(list);
        TextView footer = a.findViewById(R.id.tv_refresh_title);
        assertTrue(waitFor(() -> "加载失败".equals(footer.getText().toString())));
        assertTrue(list.isShown());
        // The ten rows already loaded stay in the list.
        assertEquals(10 + 1, list.getAdapter().getCount());
        // restart gets the store taken before the stop.
        restart(db);
        scrollToEnd(list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12 + 1));
    }
}
