/*
 * Covers the user profile screen for a stranger, a friend, an unknown id and a stopped server.
 * open launches the screen for a uid and waits until the content area shows. more opens the expand
 * menu and clicks one entry in the dialog it raises. The main test builds a friend and a stranger
 * with friendOf, then removes the stranger's two friendship entries so that the two profiles show
 * different buttons.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivityTest;
import cc.vv.lkdouble.ui.activity.im.otherpage.AddUserActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserDetailsActivityTest extends AppTestBase {

    private static String text(UserDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static UserDetailsActivity open(String uid) {
        UserDetailsActivity a = launch(UserDetailsActivity.class, new Intent().putExtra("USER_ID", uid));
        assertTrue(waitFor(() -> a.findViewById(R.id.rl_content).isShown()));
        return a;
    }

    private static void more(UserDetailsActivity a, int entry) {
        click(a, R.id.ll_expandOption);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void aProfileIsShownLikedAddedMessagedSharedComplainedAndUnfriended() throws Exception {
        Store.User friend = PacketDetailsActivityTest.friendOf("13800000051", "13800000052", "小五");
        // Calling friendOf again with the same first phone reuses that user instead of registering
        // it twice.
        Store.User stranger = PacketDetailsActivityTest.friendOf("13800000051", "13800000053", "路人");
        Store db = LkServer.store();
        Store.User me = db.byPhone("13800000051");
        db.friends.remove(me.uid + "|" + stranger.uid);
        db.friends.remove(stranger.uid + "|" + me.uid);
        RedPacketActivityTest.main("13800000051", 10);

        UserDetailsActivity s = open(stranger.uid);
        assertEquals("路人", text(s, R.id.tv_name));
        assertTrue(s.findViewById(R.id.tv_addUser).isShown());
        assertFalse(s.findViewById(R.id.tv_sendMsg).isShown());
        // The like shows at once, and the stored like must carry subject 3. A repeat click keeps
        // the count at 1 and shows the too-fast toast.
        click(s, R.id.rl_praise);
        assertEquals("1", text(s, R.id.tv_praise_number));
        assertTrue(waitFor(() -> db.likes.size() == 1 && "3".equals(db.likes.get(0).subject)));
        click(s, R.id.rl_praise);
        assertEquals("你的手速太快了~仿佛单身20年", toast());
        assertEquals("1", text(s, R.id.tv_praise_number));
        assertEquals(1, db.likes.size());
        click(s, R.id.tv_addUser);
        // Adding the stranger opens the add screen for that uid.
        assertEquals(stranger.uid, follow(AddUserActivity.class).getIntent().getStringExtra("USER_ID"));

        UserDetailsActivity a = open(friend.uid);
        assertEquals("小五", text(a, R.id.tv_name));
        click(a, R.id.tv_sendMsg);
        assertEquals(friend.uid, follow(SingleChatActivity.class).getIntent().getStringExtra("USER_ID"));
        more(a, R.id.tv_dialog_share);
        assertEquals(friend.uid, follow(MemberSelectActivity.class).getIntent().getStringExtra("IM_CARD_ID"));

        more(a, R.id.tv_dialog_complain);
        WebViewActivity w = follow(WebViewActivity.class);
        WebView web = w.findViewById(R.id.wv_web);
        // The complaint page reports back by loading a URL whose dataJson query holds URL-encoded
        // JSON. Passing that URL to the WebView client makes the screen submit the complaint and
        // finish. encode throws a checked exception, hence the throws clause on the test.
        String back = "http://127.0.0.1:8088/h5/report?dataJson=" + URLEncoder.encode("{\"remarks\":\"发广告\"}", "utf-8");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        assertTrue(waitFor(() -> w.isFinishing()));
        assertEquals("投诉成功", toast());
        // The stored complaint takes its remarks from that JSON, its target from the profile
        // shown, and comType 1.
        assertEquals("发广告", db.complaints.get(0).get("remarks"));
        assertEquals(friend.uid, db.complaints.get(0).get("targetId"));
        assertEquals("1", db.complaints.get(0).get("comType"));

        // Removal needs a confirm in a second dialog. Afterwards the add button returns and the
        // friendship entry is gone.
        more(a, R.id.tv_dialog_remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove_dialog_remove).performClick();
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_addUser).isShown()));
        assertFalse(db.friends.contains(me.uid + "|" + friend.uid));
    }

    @Test
    public void anUnknownUserOrNoNetworkStillShowsThePage() {
        RedPacketActivityTest.main("13800000054", 10);
        // An id with no user still shows the content with a fallback name, and liking it leaves
        // the page up.
        UserDetailsActivity a = open("999999");
        assertEquals("未知用户", text(a, R.id.tv_name));
        click(a, R.id.rl_praise);
        assertTrue(a.findViewById(R.id.rl_content).isShown());
        LkServer.stop();
        // The store stays readable after the server stops, so the user's uid can still be looked
        // up.
        UserDetailsActivity b = open(LkServer.store().byPhone("13800000054").uid);
        assertEquals(b.getString(R.string.string_network_erro), toast());
        click(b, R.id.rl_praise);
        assertTrue(b.findViewById(R.id.rl_content).isShown());
        LkServer.start();
    }
}
