/*
 * Checks both tabs of the praise screen. With no likes, each tab shows its own empty message. With
 * one like given and one received, each tab lists one row, and tapping it opens that user's
 * details. Users other than the signed-in one are registered in LkServer's store with their own
 * token, so like() can post on their behalf. list() finds a tab's ListView through the fragment
 * manager, and rows() reads the nickname and count text from each data row.
 */
package cc.vv.lkdouble.ui.activity.sideslip;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.fragment.praise.PraiseGivenFragment;
import cc.vv.lkdouble.ui.fragment.praise.PraiseReceivedFragment;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PraiseActivityTest extends AppTestBase {

    /** Another user on the stand-in, with a nickname and a token of its own. */
    private static Store.User other(String phone, String nick) {
        register(phone, "abc123");
        Store.User u = LkServer.store().byPhone(phone);
        u.nickname = nick;
        LkServer.store().tokens.put("token-" + phone, u.uid);
        return u;
    }

    /**
     * Posts one like from the token's owner to forUser. Every call here sends the other parameters
     * unchanged.
     */
    private static void like(String token, String forUser) {
        call(ServerUrls.doubleFunctionGetUpLikedNumberUrl, "token=" + token + "&forUserId=" + forUser + "&type=1&subject=3&periods=0");
    }

    /**
     * Returns the lv_praise list of the first attached fragment of the given class. If no such
     * fragment exists it fails the test with an AssertionError, so call it only after the activity
     * has added its fragments.
     */
    private static ListView list(PraiseActivity a, Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.lv_praise);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Returns an empty list if no adapter is set yet, and skips footer rows. Each entry is the
        // nickname and time text joined by a space.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tv_adapter_pra_nick)).getText() + " " + ((TextView) row.findViewById(R.id.tv_adater_pra_time)).getText());
        }
        return out;
    }

    @Test
    public void withoutPraisesBothTabsSaySo() {
        RedPacketActivity main = signIn("13800000013", "abc123");
        click(main, R.id.ll_navi_praise);
        PraiseActivity praise = follow(PraiseActivity.class);
        // Lets 300 ms of delayed work run before the empty messages are looked for.
        advance(300);
        assertTrue(waitFor(() -> texts(praise).contains("还没有称赞过别人")));
        // Switches to the other tab, which has a different empty text.
        click(praise, R.id.tv_circleList);
        assertTrue(waitFor(() -> texts(praise).contains("还没被别人称赞过")));
    }

    @Test
    public void praisesGivenAndReceivedAreListedAndOpenTheProfiles() {
        RedPacketActivity main = signIn("13800000010", "abc123");
        String me = LKPrefUtils.getString("USER_ID", "");
        Store.User fan = other("13900000011", "小红");
        Store.User star = other("13900000012", "小明");
        star.sex = "m";
        // The fan likes the signed-in user and the signed-in user likes star, so each tab gets
        // exactly one row.
        like("token-13900000011", me);
        like(LKPrefUtils.getString("USER_TOKEN", ""), star.uid);
        click(main, R.id.ll_navi_praise);
        PraiseActivity praise = follow(PraiseActivity.class);
        advance(300);
        ListView given = list(praise, PraiseGivenFragment.class), received = list(praise, PraiseReceivedFragment.class);
        assertTrue(waitFor(() -> rows(given).size() == 1 && rows(received).size() == 1));
        // The given row names star with 他, matching the sex set on star above. The received row
        // uses 你.
        assertEquals("[小明 赞了他 1 次]", rows(given).toString());
        assertEquals("[小红 赞了你 1 次]", rows(received).toString());
        // An item click opens UserDetailsActivity with that row's user id in the USER_ID extra.
        given.performItemClick(given.getAdapter().getView(0, null, given), 0, 0);
        assertEquals(star.uid, follow(UserDetailsActivity.class).getIntent().getStringExtra("USER_ID"));
        received.performItemClick(received.getAdapter().getView(0, null, received), 0, 0);
        assertEquals(fan.uid, follow(UserDetailsActivity.class).getIntent().getStringExtra("USER_ID"));
    }
}
