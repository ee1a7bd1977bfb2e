/*
 * Walks the packet rankings. It checks the live lucky ranking with a like and a WeChat share, and
 * then, after the clock moves on, the past lucky and relation rankings and their details. Grabs
 * and relays go through the HTTP API so the store holds known counts before each screen reads it.
 * A second test seeds the cache with a ranking reply that has no list and expects the screen to
 * fill from the server.
 */
package cc.vv.lkdouble.ui.activity.redpacket.ranklist;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.RealLuckyRankObj;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.RedPacketActivityTest;
import cc.vv.lkdouble.ui.activity.redpacket.PacketLuckyActivityTest;
import cc.vv.lkdouble.ui.fragment.rank.PreviousRelationRankFragment;
import cc.vv.lkdouble.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PacketRankActivityTest extends AppTestBase {

    private static void menu(PacketRankActivity a, int entry) {
        click(a, R.id.ll_expandOption);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** A new user opens packet 5001 as relayed by from, sending what the details screen sends. */
    private static void relay(String phone, Store.User from) {
        // The new user logs in for a token and reports the relay the same way the details screen
        // does, with the packet, the sender and the receiver.
        register(phone, "abc123");
        String token = JsonParser.parseString(call(ServerUrls.userLoginUrl, "account=" + phone + "&password=abc123"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        call(ServerUrls.redpaketShareUrl, "token=" + token + "&redpaketId=5001&fromUserId=" + from.uid
                + "&toUserId=" + LkServer.store().byPhone(phone).uid);
    }

    @Test
    public void liveAndPastRankingsWithLikesAndTheWeChatShare() {
        // Two others grab first, so with the main user at least three entries are expected.
        PacketLuckyActivityTest.othersGrab(2, "5001");
        RedPacketActivity main = RedPacketActivityTest.main("13800000041", 100);
        RedPacketActivityTest.grab(main);
        click(main, R.id.ll_packet_rank);
        PacketRankActivity a = follow(PacketRankActivity.class);
        ListView lucky = a.findViewById(R.id.lv_lucky_rank);
        assertTrue(waitFor(() -> lucky.getAdapter() != null && lucky.getAdapter().getCount() >= 3));
        Store db = LkServer.store();
        Store.User me = db.byPhone("13800000041");
        assertTrue(texts(a).toString(), texts(a).contains(String.format("￥ %.2f", me.money / 100.0)));

        // Skipping the header views makes this the first ranked row. Its like must be stored with
        // subject 2 and shown as 1.
        View row = lucky.getAdapter().getView(lucky.getHeaderViewsCount(), null, lucky);
        row.findViewById(R.id.ll_adapter_prise).performClick();
        assertTrue(waitFor(() -> db.likes.size() == 1));
        assertEquals("2", db.likes.get(0).subject);
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.tv_adapter_praise_sum)).getText().toString());

        menu(a, R.id.tv_dialog_more_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_share_weixin).performClick();
        // WXAPIFactory.lastReq holds the last request sent. A session scene, an image object and a
        // non-empty thumbnail are expected.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertTrue(req.message.thumbData.length > 0);

        // friends open relayed packets: two of mine, one of another grabber's
        Store.User other = db.byPhone("13900000000");
        relay("13900000010", me);
        relay("13900000011", me);
        relay("13900000012", other);

        // a day on, today's ranking is a past period with its details
        LkServer.advanceClock(25 * 3600_000L);
        menu(a, R.id.tv_dialog_more_previous_rank);
        PreviousRankActivity p = follow(PreviousRankActivity.class);
        ListView past = p.findViewById(R.id.lv_previous_lucky_rank);
        assertTrue(waitFor(() -> past.getAdapter() != null && past.getAdapter().getCount() >= 1 + 1));
        past.performItemClick(past, 0, 0);
        PreviousLuckyRankDetailsActivity d = follow(PreviousLuckyRankDetailsActivity.class);
        ListView top = d.findViewById(R.id.lv_list);
        assertTrue(waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() >= 3));
        assertTrue(texts(d).toString(), texts(d).contains(String.format("￥ %.2f", me.money / 100.0)));

        // the relation list of that period, its details and their share
        click(p, R.id.tv_circleList);
        ListView rel = p.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PreviousRelationRankFragment).findFirst().get()
                .getView().findViewById(R.id.lv_previous_lucky_rank);
        assertTrue(waitFor(() -> rel.getAdapter() != null && rel.getAdapter().getCount() >= 1 + 1));
        // My row must contain 1, 2 and the period-share label. With two relays from me, these
        // match rank 1 and two shares.
        List<String> mine = texts(rel.getAdapter().getView(0, null, rel));
        assertTrue(mine.toString(), mine.containsAll(Arrays.asList("1", "2", "当期分享")));
        rel.performItemClick(rel, 0, 0);
        PreviousRelationRankDetailsActivity r = follow(PreviousRelationRankDetailsActivity.class);
        ListView shares = r.findViewById(R.id.lv_list);
        // The header rows come first, then the sharers ordered by share count: me with 2, then the
        // other grabber with 1.
        assertTrue(waitFor(() -> shares.getAdapter() != null && shares.getAdapter().getCount() >= 1 + 2));
        int h = shares.getHeaderViewsCount();
        List<String> first = texts(shares.getAdapter().getView(h, null, shares));
        List<String> second = texts(shares.getAdapter().getView(h + 1, null, shares));
        assertTrue(first.toString(), first.containsAll(Arrays.asList("冠军", me.nickname, "分享2")));
        assertTrue(second.toString(), second.containsAll(Arrays.asList("亚军", other.nickname, "分享1")));
        // Clearing the captured request makes sure the checks below see only the timeline share.
        WXAPIFactory.lastReq = null;
        click(r, R.id.ll_expandOption);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_more_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_share_friend).performClick();
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
        assertTrue(shared.message.mediaObject instanceof WXImageObject);
    }

    @Test
    public void aCachedRankingWithoutAListStillOpensAndFillsFromTheServer() {
        PacketLuckyActivityTest.othersGrab(2, "5001");
        RedPacketActivity main = RedPacketActivityTest.main("13800000042", 100);
        // an earlier reply with the user's rank but no list, cached where the live ranking reads it
        CacheUtils.saveCache(new RealLuckyRankObj().new RealLuckyRankInfo(), 1);
        click(main, R.id.ll_packet_rank);
        PacketRankActivity a = follow(PacketRankActivity.class);
        ListView lucky = a.findViewById(R.id.lv_lucky_rank);
        assertTrue(waitFor(() -> lucky.getAdapter() != null && lucky.getAdapter().getCount() >= 1 + 2));
        assertTrue(lucky.isShown());
        // The first othersGrab user's nickname can only come from the server reply, since the
        // cached object has no list.
        assertTrue(texts(a).toString(), texts(a).contains(LkServer.store().byPhone("13900000000").nickname));
    }
}
