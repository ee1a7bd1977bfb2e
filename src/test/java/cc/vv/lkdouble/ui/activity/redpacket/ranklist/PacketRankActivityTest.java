package cc.vv.lkdouble.ui.activity.redpacket.ranklist;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.RedPacketActivityTest;
import cc.vv.lkdouble.ui.activity.redpacket.PacketLuckyActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PacketRankActivityTest extends AppTestBase {

    private static void menu(PacketRankActivity a, int entry) {
        click(a, R.id.ll_expandOption);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void liveAndPastRankingsWithLikesAndTheWeChatShare() {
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

        View row = lucky.getAdapter().getView(lucky.getHeaderViewsCount(), null, lucky);
        row.findViewById(R.id.ll_adapter_prise).performClick();
        assertTrue(waitFor(() -> db.likes.size() == 1));
        assertEquals("2", db.likes.get(0).subject);
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.tv_adapter_praise_sum)).getText().toString());

        menu(a, R.id.tv_dialog_more_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_share_weixin).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertTrue(req.message.thumbData.length > 0);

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
    }
}
