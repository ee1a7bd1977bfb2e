/*
 * Checks the settings screen; on and toggle reach each row's iv_setOption switch, whose selected
 * state is the shown on/off. The first test turns three switches off and reopens the screen. It
 * then reads the same preference keys the rest of the app reads, and checks that push stays
 * stopped across a new sign-in while the player mode is per user. The second test writes a
 * 4096-byte cache file, checks that clear cache shows its size and then 0KB, and checks that the
 * file is deleted.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cn.jpush.android.api.JPushInterface;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestBase {

    private static boolean on(SettingActivity s, int row) {
        return s.findViewById(row).findViewById(R.id.iv_setOption).isSelected();
    }

    private static void toggle(SettingActivity s, int row) {
        s.findViewById(row).findViewById(R.id.iv_setOption).performClick();
    }

    @Test
    public void switchesKeepTheirStateAndPushFollows() {
        RedPacketActivity main = signIn("13800000001", "abc123");
        click(main, R.id.ll_setting);
        SettingActivity s = follow(SettingActivity.class);
        assertTrue(on(s, R.id.iov_remind_message) && on(s, R.id.iov_player_mode) && on(s, R.id.iov_player_self));
        toggle(s, R.id.iov_remind_message);
        toggle(s, R.id.iov_player_mode);
        toggle(s, R.id.iov_player_self);
        assertTrue(JPushInterface.isPushStopped(s));
        // 再次打开设置页：开关保持关闭
        SettingActivity again = launch(SettingActivity.class, null);
        assertFalse(on(again, R.id.iov_remind_message) || on(again, R.id.iov_player_mode) || on(again, R.id.iov_player_self));
        // 读这些开关的地方用同一个键
        assertFalse(LKPrefUtils.getBoolean(PrefKeys.pushEnabled, true));
        assertFalse(LKPrefUtils.getBoolean(PrefKeys.streamVoiceCall(), true));
        // This switch is read by a literal key rather than a PrefKeys constant.
        assertFalse(LKPrefUtils.getBoolean("WIFI_AUTO_PLAYER", true));
        // 重新登录时推送仍保持停止
        JPushInterface.resumePush(s);
        signIn("13800000002", "abc123");
        assertTrue(JPushInterface.isPushStopped(s));
        // 听筒/扬声器是每个用户自己的设置
        assertTrue(on(launch(SettingActivity.class, null), R.id.iov_player_mode));
        // Turning reminders back on from the earlier screen resumes push and stores true.
        toggle(again, R.id.iov_remind_message);
        assertFalse(JPushInterface.isPushStopped(s));
        assertTrue(LKPrefUtils.getBoolean(PrefKeys.pushEnabled, false));
    }

    @Test
    public void clearCacheEmptiesTheCacheDir() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache");
        Files.write(f.toPath(), new byte[4096]);
        RedPacketActivity main = signIn("13800000001", "abc123");
        click(main, R.id.ll_setting);
        SettingActivity s = follow(SettingActivity.class);
        // The label must start with a digit from 4 to 9 before KB, as 4.0KB would for the
        // 4096-byte file.
        assertTrue(texts(s).toString(), texts(s).toString().matches(".*清除缓存, [4-9][.0-9]*KB.*"));
        click(s, R.id.iov_clear_cache);
        assertEquals(s.getString(R.string.string_cleared_cache), toast());
        assertTrue(texts(s).contains("0KB"));
        assertTrue(waitFor(() -> !f.exists()));
    }
}
