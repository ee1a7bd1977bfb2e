/*
 * Opens the level screen for a user whose experience is set in LkServer's store. It checks the
 * level, progress and next-level figures the screen draws, the level saved to preferences, and the
 * rules link the screen opens.
 */
package cc.vv.lkdouble.ui.activity.sideslip;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelActivityTest extends AppTestBase {

    private static String text(LevelActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void levelShowsTheStandInsLevelAndExperienceAndOpensTheRules() {
        RedPacketActivity main = signIn("13800000008", "abc123");
        String uid = LKPrefUtils.getString("USER_ID", ""), token = LKPrefUtils.getString("USER_TOKEN", "");
        Store.User u = LkServer.store().byPhone("13800000008");
        // Sets 95 experience points. The screen is expected to show 115, so the steps before it
        // loads add 20, which against a threshold of 200 gives LV2.
        u.exp = 95;
        call(ServerUrls.doubleFunctionCheckRedeemCodeUrl, "userId=" + uid + "&token=" + token + "&code=DOUBLE888");
        click(main, R.id.ll_navi_level);
        LevelActivity level = follow(LevelActivity.class);
        assertTrue(waitFor(() -> "LV2".equals(text(level, R.id.tv_current_level))));
        assertEquals("115/200", text(level, R.id.tv_shengji_num));
        // 200 - 115 leaves 85 to reach LV3, drawn with two leading spaces.
        assertEquals("  85", text(level, R.id.tv_next_level));
        assertEquals("LV3", text(level, R.id.tv_next_right));
        assertEquals(115, ((ProgressBar) level.findViewById(R.id.pb_level)).getProgress());
        assertEquals("+10 经验值", text(level, R.id.tv_fri_addemp));
        assertEquals(2, LKPrefUtils.getInt("LEVEL_CURRENT", 0));
        click(level, R.id.rl_gz);
        // The rules page opens in WebViewActivity from h5LevelRuleUrl, with the user's token as a
        // query parameter.
        assertEquals(ServerUrls.h5LevelRuleUrl + "?token=" + token, follow(WebViewActivity.class).getIntent().getStringExtra("H5_URL"));
    }
}
