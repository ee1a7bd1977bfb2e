/*
 * Exercises the packet details screen after a grab. It relays a won packet to a friend or a group
 * through the member picker and chat, and reopens a packet that was already grabbed or while the
 * server is stopped. It also shows a video advert whose start depends on the network type. The
 * helpers friendOf and videoAdOn change the shared store held by LkServer, so they run before the
 * grab. Balances are divided by 100 and shown with two decimals, so a stored 123 appears as 1.23
 * before the currency sign.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.RedPacketActivityTest;
import cc.vv.lkdouble.ui.activity.im.group.GroupListActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.api.ServerUrls;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PacketDetailsActivityTest extends AppTestBase {

    /** Registers the friend and makes both users friends on the stand-in; returns the friend. */
    static Store.User friendOf(String me, String phone, String nick) {
        Store db = LkServer.store();
        // Registering me only when absent lets several friends share one me, as the profile test
        // does with two calls.
        if (db.byPhone(me) == null) {
            register(me, "abc123");
        }
        register(phone, "abc123");
        Store.User a = db.byPhone(me), b = db.byPhone(phone);
        // The nickname is set on the stored user object, so screens that read it later show it.
        b.nickname = nick;
        // Friendship is kept as two directed uid|uid entries, so both are added for either side to
        // see the other.
        db.friends.add(a.uid + "|" + b.uid);
        db.friends.add(b.uid + "|" + a.uid);
        return b;
    }

    @Test
    public void aWonPacketIsRelayedToAFriendWhoGetsAShare() {
        Store.User friend = friendOf("13800000011", "13800000012", "小二");
        Store.User me = LkServer.store().byPhone("13800000011");
        Store.SysPacket p = LkServer.store().sysPackets.get("5001");
        // One remaining share lets exactly one relay be credited. It is asserted to reach zero
        // once the friend opens the packet.
        p.remainShareCount = 1;
        PacketDetailsActivity d = RedPacketActivityTest.grab(RedPacketActivityTest.main("13800000011", 100));
        assertTrue(texts(d).contains("红包接力大作战"));
        click(d, R.id.ll_share);
        MemberSelectActivity s = follow(MemberSelectActivity.class);
        ListView list = s.findViewById(R.id.lv_memberList);
        waitFor(() -> list.getCount() > 1);
        assertTrue(waitFor(() -> list.getCount() > 1));
        int row = 1;
        // Row 0 is skipped. The scan walks down to the row with the friend's nickname, and
        // clicking that row opens the send dialog.
        while (!"小二".equals(((DoubleUserObjInfo) list.getItemAtPosition(row)).nickname)) {
            row++;
        }
        list.performItemClick(list, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_send).performClick();
        // A single chat is keyed by the friend's uid with double appended. The newest message must
        // carry the packet id under redEnvID.
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(friend.uid + "double").getAllMessages();
        EMMessage m = sent.get(sent.size() - 1);
        assertEquals("5001", m.getStringAttribute("redEnvID", ""));
        // My balance is taken before the friend opens the relay, so the later comparison shows the
        // relay credited me.
        long mine = me.money;

        // the friend opens the relayed packet from the chat
        RedPacketActivityTest.login("13800000012");
        // The extras name the packet, the relaying user, and that the opener is not the sender.
        Intent open = new Intent().putExtra("REDPACKET_ID", "5001").putExtra("REDPACKET_FROM_ID", me.uid)
                .putExtra("REDPACKET_FROM_ISSELF", false);
        PacketDetailsActivity f = launch(PacketDetailsActivity.class, open);
        assertTrue(waitFor(() -> texts(f).contains("恭喜获得")));
        assertTrue(friend.money > 0);
        // The friend's share is formatted the way the screen shows it, for example 57 stored
        // becomes 0.57.
        assertTrue(texts(f).contains(String.format("%.2f元", friend.money / 100.0)));
        assertTrue(me.money > mine);
        assertEquals(0, p.remainShareCount);
        assertTrue(texts(f).contains("拜访好友有惊喜"));
    }

    @Test
    public void aSecondOpenShowsItWasGotAndNoNetworkShowsTheFailurePage() {
        PacketDetailsActivity d = RedPacketActivityTest.grab(RedPacketActivityTest.main("13800000013", 100));
        Store.User me = LkServer.store().byPhone("13800000013");
        long money = me.money;
        // Reopening with the same intent must show the already-grabbed text and the same amount,
        // and the balance must stay unchanged.
        PacketDetailsActivity again = launch(PacketDetailsActivity.class, d.getIntent());
        assertTrue(waitFor(() -> texts(again).contains("已抢到")));
        assertTrue(texts(again).contains(String.format("%.2f元", money / 100.0)));
        assertEquals(money, me.money);

        // With the server stopped, the failure layout and the network error toast appear and the
        // go-home button finishes the screen. Start is called afterwards so the server can be
        // reached again.
        LkServer.stop();
        PacketDetailsActivity off = launch(PacketDetailsActivity.class, d.getIntent());
        assertTrue(waitFor(() -> off.findViewById(R.id.rl_failure_packet_details).isShown()));
        assertEquals(off.getString(R.string.string_network_erro), toast());
        click(off, R.id.tv_error_gohome);
        assertTrue(off.isFinishing());
        LkServer.start();
    }

    @Test
    public void aWonPacketIsRelayedToAGroup() {
        Store.User friend = friendOf("13800000014", "13800000015", "小三");
        PacketDetailsActivity d = RedPacketActivityTest.grab(RedPacketActivityTest.main("13800000014", 100));
        // The group is created through the API with the token saved at login. Its id is then read
        // back as the first key of the store's groups.
        call(ServerUrls.imCreateGroupUrl, "token=" + LKPrefUtils.getString("USER_TOKEN", "") + "&userIds=" + friend.uid);
        String groupId = LkServer.store().groups.keySet().iterator().next();
        click(d, R.id.ll_share);
        MemberSelectActivity s = follow(MemberSelectActivity.class);
        s.findViewById(R.id.ll_group).performClick();
        GroupListActivity g = follow(GroupListActivity.class);
        ListView list = g.findViewById(R.id.lv_groupList);
        assertTrue(waitFor(() -> list.getCount() > 0));
        list.performItemClick(list, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        // Group chats are keyed by the bare group id, unlike single chats, which add the double
        // suffix.
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(groupId).getAllMessages();
        assertEquals("5001", sent.get(sent.size() - 1).getStringAttribute("redEnvID", ""));
    }

    /** Serves a video advert at location 3 (the seed's two image ones switched off) on the given network; returns its link. */
    static String videoAdOn(int networkType) {
        // Every existing ad at location 3 gets status 0 before the video ad is added there, so the
        // new ad is the one under test.
        for (Store.Ad a : LkServer.store().ads) {
            if ("3".equals(a.advLocation)) {
                a.advStatus = "0";
            }
        }
        Store.Ad ad = new Store.Ad();
        ad.id = "6";
        ad.advId = "9006";
        ad.advLocation = "3";
        ad.advType = "2";
        ad.advLink = "http://127.0.0.1:8088/media/ad.mp4";
        ad.advTitle = "红包详情视频广告";
        LkServer.store().ads.add(ad);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set through the Robolectric shadow, so the screen's Wi-Fi or
        // mobile check sees the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        LKPrefUtils.putBoolean("WIFI_AUTO_PLAYER", true); // 设置里的"WiFi下自动播放"
        LKPrefUtils.putBoolean("PACKET_DETAIL_MONEY", true); // 钱包引导已看过，不盖住视频
        // The link is returned so that tests can compare it with the URI the VideoView was given.
        return ad.advLink;
    }

    @Test
    public void aVideoAdvertPlaysAtOnceOnWifi() {
        String link = videoAdOn(ConnectivityManager.TYPE_WIFI);
        PacketDetailsActivity d = RedPacketActivityTest.grab(RedPacketActivityTest.main("13800000016", 100));
        // The VideoView is taken as the first child of the player container.
        VideoView video = (VideoView) ((ViewGroup) d.findViewById(R.id.video_player_item_1)).getChildAt(0);
        // On Wi-Fi the URI is set and playback starts without any tap, and the play button stays
        // gone.
        assertTrue(waitFor(() -> link.equals(shadowOf(video).getVideoURIString())));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(d.findViewById(R.id.video_player_item_1).isShown());
        assertEquals(View.GONE, d.findViewById(R.id.play_btn).getVisibility());
    }

    @Test
    public void aVideoAdvertWaitsForThePlayButtonOnMobile() {
        String link = videoAdOn(ConnectivityManager.TYPE_MOBILE);
        PacketDetailsActivity d = RedPacketActivityTest.grab(RedPacketActivityTest.main("13800000017", 100));
        // Waiting for the advert area first means the ad reply has arrived before the test checks
        // that nothing is loaded yet.
        assertTrue(waitFor(() -> d.findViewById(R.id.ll_advertise_video).isShown()));
        VideoView video = (VideoView) ((ViewGroup) d.findViewById(R.id.video_player_item_1)).getChildAt(0);
        assertTrue(d.findViewById(R.id.play_btn).isShown());
        assertNull(shadowOf(video).getVideoURIString());
        // The tap sets the URI and starts playback at once, so the checks after it need no
        // polling.
        click(d, R.id.play_btn);
        assertEquals(link, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(d.findViewById(R.id.video_player_item_1).isShown());
    }
}
