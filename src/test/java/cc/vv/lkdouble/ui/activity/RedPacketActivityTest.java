/*
 * Screen tests of RedPacketActivity against LkServer's store. Each test signs a user in with a
 * chosen progress span and drives one flow through views and simulated time: search and grab, the
 * drawer, update and advert dialogs, dynamic resources, empty or failed search, or the countdown.
 * It then checks both the screen and the records on the server. grab is the shared path: it
 * searches, waits for the open layout, fills the circle with a single tap, opens the packet and
 * follows into PacketDetailsActivity.
 */
package cc.vv.lkdouble.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ADVWebViewActivity;
import cc.vv.lkdouble.ui.activity.redpacket.PacketDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ranklist.PacketRankActivity;
import cc.vv.lkdouble.ui.activity.redpacket.recordlist.PacketRecordActivity;
import cc.vv.lkdouble.ui.activity.sideslip.balance.BalanceActivity;
import cc.vv.lkdouble.ui.view.AdvertiseDialog;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedPacketActivityTest extends AppTestBase {

    /** Taps the grab button as a finger does: down, up, click. */
    private static void tap(RedPacketActivity a) {
        // Dispatches a down event and an up event 50 ms later at (1, 1) before calling
        // performClick. This way, handlers that react to touch events and handlers that react to
        // clicks both run.
        View v = a.findViewById(R.id.ll_add_progress);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        v.performClick();
    }

    /**
     * Unlike the base class's texts, this helper and its collect include hidden views and empty
     * strings, so dialog content is read whatever its visibility.
     */
    private static List<String> texts(Dialog d) {
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static boolean shown(RedPacketActivity a, int id) {
        // The id must exist, because a missing view throws instead of returning false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Signs in with the stand-in's progress step per tap set to span. Each tap restarts the circle's
     * animation from the value it shows, and no frames run between the taps here, so the tests fill
     * the circle with one tap of span 100.
     */
    public static RedPacketActivity main(String phone, int span) {
        // Written into the seed's dynamicResource object before signing in, so it is already in
        // place for the requests the app makes after login.
        LkServer.store().seed.getAsJsonObject("dynamicResource").addProperty("span", span);
        // Registers on the first use of a phone and only logs in on later uses, so one test may
        // call main twice for the same phone.
        if (LkServer.store().byPhone(phone) == null) {
            return signIn(phone, "abc123");
        }
        return login(phone);
    }

    /** Logs an already registered user in through the login screen. */
    public static RedPacketActivity login(String phone) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_login_password, "abc123");
        click(login, R.id.tv_login);
        return follow(RedPacketActivity.class);
    }

    /** Searches, fills the progress and opens the packet: the details screen that opens. */
    public static PacketDetailsActivity grab(RedPacketActivity a) {
        // After the search tap, 1.5 simulated seconds run the screen's delayed steps, and waitFor
        // then covers the network reply.
        click(a, R.id.iv_packet_search_button);
        advance(1500);
        assertTrue(waitFor(() -> shown(a, R.id.rl_gain_open_packet_layout)));
        // With span 100 a single tap completes the circle, so the open button is already shown
        // without any animation frames running.
        tap(a);
        assertTrue(shown(a, R.id.ll_packet_open));
        click(a, R.id.ll_packet_open);
        PacketDetailsActivity d = follow(PacketDetailsActivity.class);
        // Waits until the details screen shows its heading, which appears after its own request
        // returns.
        assertTrue(waitFor(() -> texts(d).contains("恭喜获得")));
        return d;
    }

    @Test
    public void searchGrabAndOpenAPacket() {
        RedPacketActivity a = main("13800000001", 100);
        PacketDetailsActivity d = grab(a);
        Store.User u = LkServer.store().byPhone("13800000001");
        // The amount is matched against the displayed text, so money 123 must appear as 1.23元. The
        // first system gain record must hold the same amount.
        assertTrue(u.money > 0);
        assertTrue(texts(d).toString(), texts(d).contains(String.format("%.2f元", u.money / 100.0)));
        assertEquals(u.money, LkServer.store().sysGains.get(0).money);
    }

    @Test
    public void drawerShowsTheRewardInfoAndOpensItsEntries() {
        LKPrefUtils.putBoolean("SEARCH_PACKET", true);
        register("13800000002", "abc123");
        Store.User u = LkServer.store().byPhone("13800000002");
        // The nickname is set before login, and money is changed after login to show that the
        // drawer reads the current value when it opens: 1234 appears as 12.34.
        u.nickname = "阿二";
        RedPacketActivity a = main("13800000002", 10);
        u.money = 1234;
        click(a, R.id.ll_menu);
        // the drawer slides as it is drawn: let its frames run
        DrawerLayout drawer = a.findViewById(R.id.slidingLayout);
        // Thirty 20 ms steps, each followed by computeScroll, let the slide animation run to its
        // end.
        for (int i = 0; i < 30; i++) {
            advance(20);
            drawer.computeScroll();
        }
        assertTrue(waitFor(() -> texts(a).contains("12.34")));
        assertTrue(texts(a).toString(), texts(a).contains("阿二"));
        // Each drawer entry is tapped on the same main activity, and follow fails if the expected
        // screen is not started.
        click(a, R.id.ll_navi_balance);
        follow(BalanceActivity.class);
        click(a, R.id.ll_packet_record);
        follow(PacketRecordActivity.class);
        click(a, R.id.ll_packet_rank);
        follow(PacketRankActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.tv_msg).getVisibility());
        // The flag is set first, then the broadcast is sent. The idle delivers the broadcast so
        // the message dot is visible before the check.
        LKPrefUtils.putBoolean("NOTIFY_USER_REQUESTADD", true);
        a.sendBroadcast(new Intent("BROADCAST_USER_REQUESTADD"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_msg).getVisibility());
        click(a, R.id.rl_msg);
        follow(IMActivity.class);
    }

    @Test
    public void startOffersTheUpdateAndShowsTheAdvertOnceADay() throws InterruptedException {
        // With version 2 seeded, the start flow is expected to store 2 in UPDATE_VERSION_CODE,
        // which the wait below checks.
        LkServer.store().seed.getAsJsonObject("appVersion").addProperty("version", "2");
        LKPrefUtils.putBoolean("SEARCH_PACKET", true);
        RedPacketActivity a = main("13800000003", 10);
        advance(1500);
        assertTrue(waitFor(() -> LKPrefUtils.getInt("UPDATE_VERSION_CODE", 0) == 2));
        List<String> dialogs = new ArrayList<>();
        // Records every dialog shown so far as its class name plus texts. The update dialog is
        // matched by its content text and the advert by its class name.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            dialogs.add(d.getClass().getSimpleName() + texts(d));
        }
        assertTrue(dialogs.toString(), dialogs.toString().contains("修复已知问题"));
        assertTrue(dialogs.toString(), dialogs.toString().contains("AdvertiseDialog"));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AdvertiseDialog) {
                // Tapping the advert image should open the web view screen and count one click on
                // ad index 4 in the store.
                d.findViewById(R.id.iv_redpacket_image).performClick();
            }
        }
        follow(ADVWebViewActivity.class);
        Store.Ad ad = LkServer.store().ads.get(4);
        assertTrue(waitFor(() -> ad.clicks == 1));
        // Dialog count after the first start. The second launch must add dialogs, and none of the
        // added ones may be an AdvertiseDialog.
        int shown = ShadowDialog.getShownDialogs().size();
        launch(RedPacketActivity.class, null);
        // The second start still fetches the advert, so shows reaches 2, but the screen must not
        // display it again on the same day.
        assertTrue(waitFor(() -> ad.shows == 2 && ShadowDialog.getShownDialogs().size() > shown));
        Thread.sleep(300); // the advert's reply reaches the screen, which would show it a second later
        // Runs the delayed display step, so an advert shown after the delay would appear in the
        // list checked below.
        advance(1500);
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(d instanceof AdvertiseDialog);
        }
    }

    @Test
    public void dynamicResourcesAreDownloadedAndUsedOnTheNextStart() {
        RedPacketActivity a = main("13800000004", 10);
        // Both flags mark a finished download. The stored file name and a non-empty file are
        // checked next.
        assertTrue(waitFor(() -> LKPrefUtils.getBoolean("ISUPDATE_PACKET_HONE_BG", false)
                && LKPrefUtils.getBoolean("ISUPDATE_COUNT_DOWN_IMG", false)));
        assertEquals("bg.png", LKPrefUtils.getString("DYNAMIC_RESOURCE_PACKET_HONE_BG", ""));
        assertTrue(new File(AppConfig.APP_DATA_DIR, "bg.png").length() > 0);
        // The first screen was built before the download and still uses the bundled background. A
        // screen launched afterwards has a background not created from a resource id, so the
        // shadow reports -1.
        assertEquals(R.mipmap.icon_packethomebg, shadowOf(a.findViewById(R.id.rl_content).getBackground()).getCreatedFromResId());
        RedPacketActivity next = launch(RedPacketActivity.class, null);
        assertEquals(-1, shadowOf(next.findViewById(R.id.rl_content).getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchFindsNothingOrNoticesNoNetwork() {
        RedPacketActivity b = main("13800000005", 100);
        // Setting every system packet's remaining count to zero makes the search find nothing.
        for (Store.SysPacket p : LkServer.store().sysPackets.values()) {
            p.remainCount = 0;
        }
        click(b, R.id.iv_packet_search_button);
        advance(1500);
        assertTrue(waitFor(() -> texts(b).contains("好尴尬呀，啥都没有发现")));
        assertTrue(shown(b, R.id.iv_packet_search_button));

        // With LkServer stopped, requests fail and the screen shows its no-network text. The
        // search button returns after another 1.5 s.
        LkServer.stop();
        click(b, R.id.iv_packet_search_button);
        advance(1500);
        assertTrue(waitFor(() -> texts(b).contains("暂无网络，请检查网络设置")));
        advance(1500);
        assertTrue(shown(b, R.id.iv_packet_search_button));
        // Brought back up so that the @After drain and any pending requests have a server to
        // answer.
        LkServer.start();
    }

    @Test
    public void aPacketNotYetOpenCountsDown() {
        RedPacketActivity a = main("13800000006", 100);
        // Emptying packet 5001 moves the search on to 5002. The test expects 5002 not to be open
        // yet, so the countdown shows and the grab button is disabled.
        LkServer.store().sysPackets.get("5001").remainCount = 0;
        click(a, R.id.iv_packet_search_button);
        advance(1500);
        assertTrue(waitFor(() -> shown(a, R.id.rl_alltime_countdown_layout)));
        String left = ((android.widget.TextView) a.findViewById(R.id.tv_alltime_countdown)).getText().toString();
        // Expects the countdown to read hours, minutes and seconds with under two minutes left,
        // for example 00:01:30.
        assertTrue(left, left.matches("00:0[01]:\\d\\d"));
        assertFalse(a.findViewById(R.id.ll_add_progress).isEnabled());
        assertEquals("5002", LKPrefUtils.getString("SEARCHPACKET_ID", ""));
    }
}
